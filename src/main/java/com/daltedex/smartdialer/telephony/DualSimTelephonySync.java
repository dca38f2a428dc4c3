/*
 * Stores the dialing SIM mode and the local dual-SIM info in preferences, and fetches this phone
 * model's dual-SIM fields from the server, falling back to a cached copy. applyDualSimMode and
 * applySingleSimMode only write preferences and log. getRemoteDualSimInfo makes a network request
 * and keeps the last good answer in its own preference. It returns that stored answer again
 * whenever a new one can't be had. The three preference keys are public so other code reads the
 * same values.
 */
package com.daltedex.smartdialer.telephony;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.net.NativeHttpResponse;
import com.daltedex.smartdialer.voip.ServicePrefManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * The SIM mode the app dials in and the dual-SIM info it uses, kept in the prefs
 * "TelephonyManager-SIM-Mode" and "TelephonyManager-DSI-Local-Fields"; and the dual-SIM database
 * on the app's server, which knows the info of a phone model.
 */
public class DualSimTelephonySync {
    private static final String TAG = "DualSimTelephonySync";

    public static final String PREF_SIM_MODE = "TelephonyManager-SIM-Mode";
    public static final String PREF_LOCAL_FIELDS = "TelephonyManager-DSI-Local-Fields";
    public static final String PREF_CLOUD_FIELDS = "TelephonyManager-DSI-Cloud-Fields";

    /** One card: calls go out without choosing a card. */
    public static final int SIM_MODE_SINGLE = 1;
    /** Two cards, told apart by the info. */
    public static final int SIM_MODE_DUAL = 2;
    /** Two cards, each also with its own phone account. */
    public static final int SIM_MODE_DUAL_ACCOUNT = 3;

    /**
     * Writes both the mode and info.toString() as the local fields; context is not used. info must
     * not be null, since toString is called on it.
     */
    public static void applyDualSimMode(Context context, int mode, DualSimInfo info) {
        PrefUtil.setKey(PREF_SIM_MODE, mode);
        PrefUtil.setKey(PREF_LOCAL_FIELDS, info.toString());
        TLog.i(TAG, "dual-SIM mode %d: %s", mode, info);
    }

    /**
     * Only the mode changes here; local fields stored by an earlier dual-SIM call stay in place.
     */
    public static void applySingleSimMode(Context context) {
        PrefUtil.setKey(PREF_SIM_MODE, SIM_MODE_SINGLE);
        TLog.i(TAG, "single-SIM mode");
    }

    /**
     * Asks the dual-SIM database for this phone model's info (blocking). The answer is the fields
     * string, "<single>" for a single-SIM model or "<dual-empty>" for an unknown one, and is kept in
     * "TelephonyManager-DSI-Cloud-Fields".
     *
     * @return (true, answer); or, when the server can't be reached, (false, the answer kept from
     * before, "<dual-empty>" if none)
     */
    public static Pair<Boolean, String> getRemoteDualSimInfo() {
        // Model and manufacturer are URI-encoded so spaces or symbols in them can't break the
        // query string; the call waits up to 5 s to connect and 8 s to read.
        NativeHttpResponse response = new HttpClientWrapper(-1)
                .host(ServicePrefManager.getInst().getApiDomain())
                .port(80)
                .api("/dualsim/info?model=" + Uri.encode(Build.MODEL) + "&manufacturer=" + Uri.encode(Build.MANUFACTURER))
                .requestMethod(0)
                .connectTimeOut(5, TimeUnit.SECONDS)
                .readTimeOut(8, TimeUnit.SECONDS)
                .send();
        if (response != null) {
            try {
                JSONObject answer = new JSONObject(response.body);
                // Only a resultCode of 2000 counts as an answer; any other code, a null response
                // or unparsable JSON falls through to the cached value.
                if (answer.optInt("resultCode") == 2000) {
                    // A missing result object or fields string throws JSONException, which is
                    // caught below, so that case also ends in the cached fallback.
                    String fields = answer.getJSONObject("result").getString("fields");
                    PrefUtil.setKey(PREF_CLOUD_FIELDS, fields);
                    return new Pair<Boolean, String>(true, fields);
                }
            } catch (JSONException e) {
                TLog.e(TAG, "dual-SIM answer: %s", e);
            }
        }
        // Example: if the first call ever fails, nothing is cached and the pair is (false,
        // DUAL_EMPTY); after one success, later failures return (false, that stored answer).
        return new Pair<Boolean, String>(false, PrefUtil.getKeyString(PREF_CLOUD_FIELDS, DualSimInfo.DUAL_EMPTY));
    }
}
