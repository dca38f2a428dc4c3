/*
 * Keeps today's earnings for the logged-in user. doNetWorkUpdateAsset fetches them on a network
 * thread, stores the result object as JSON in preferences, and then pushes a bean built from that
 * stored copy to the permanent notice. getRedPacketBean reads the stored copy, so it returns the
 * last fetched values, or zeros before the first fetch or after clear.
 */
package com.daltedex.smartdialer.utils.touchlib;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.net.NativeHttpResponse;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Today's earnings: fetched from the server in the background and kept, so the notification shows
 * the last ones while a fetch runs.
 */
public class AssetUpdateUtil {
    private static final String TAG = "AssetUpdateUtil";
    /**
     * The preference key that holds the JSON of the last successful answer's result object.
     */
    private static final String KEY_EARN_TODAY = "touchlib_earn_today";

    public static void doNetWorkUpdateAsset() {
        // When nobody is logged in, nothing is fetched and the stored value stays as it is.
        if (!LoginUtil.isLogged()) {
            return;
        }
        // The token is read on the calling thread and captured, so the request uses the token that
        // was current when the update was asked for.
        final String authToken = WebSearchLocalAssistant.getAuthToken();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Sent synchronously on the background thread, with a 20-second timeout.
                NativeHttpResponse response = new HttpClientWrapper(-1)
                        .host(ServicePrefManager.getInst().getApiDomain())
                        .port(80)
                        .api("/wallet/earn_today?auth_token=" + authToken)
                        .requestMethod(0)
                        .timeOut(20, TimeUnit.SECONDS)
                        .send();
                try {
                    // A null or non-JSON body throws, and the error is logged; the stored earnings
                    // stay untouched.
                    JSONObject answer = new JSONObject(response.body);
                    if (answer.optInt("resultCode") == NetHandler.RESULT_OK) {
                        // The stored value is replaced only on a success code. The notice is
                        // refreshed from the re-read preference rather than from the answer
                        // itself, so both show the same data.
                        PrefUtil.setKey(KEY_EARN_TODAY, answer.getJSONObject("result").toString());
                        TouchLibUtilNoticePermanent.doUpdateCurrentBean(getRedPacketBean());
                    }
                } catch (Exception e) {
                    TLog.e(TAG, "earnings not fetched: %s", e);
                }
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * The earnings kept, zero before any fetch.
     */
    public static BeanForEarn getRedPacketBean() {
        BeanForEarn bean = new BeanForEarn();
        try {
            // The default is an empty object, so missing keys read as zero through the opt calls;
            // e.g. {"coin_today":30} gives 30 coins, a dial time of 0 and traffic of 0.0.
            JSONObject kept = new JSONObject(PrefUtil.getKeyString(KEY_EARN_TODAY, "{}"));
            bean.coin_today = kept.optInt("coin_today");
            bean.dial_time = kept.optInt("dial_time");
            // The fallback is given explicitly, because optDouble without one returns NaN for a
            // missing key.
            bean.traffic_today = kept.optDouble("traffic_today", 0);
        } catch (Exception e) {
            TLog.e(TAG, "earnings kept unreadable: %s", e);
        }
        return bean;
    }

    public static String getNowTodayString() {
        // Today's date in the default time zone, as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static void clear() {
        // After clearing, getRedPacketBean returns zeros until the next successful fetch.
        PrefUtil.deleteKey(KEY_EARN_TODAY);
    }
}
