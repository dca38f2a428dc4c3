/*
 * Keeps the signed-in account in preferences: the auth token, whose presence alone means signed
 * in, plus the user id and phone number. login opens LoginActivity, which calls signIn(from,
 * done). That reads the line-1 number, posts it to /auth/login on the network pool, and stores the
 * answer. It then tells every listener on the UI thread and runs done. logout clears the same keys
 * and tells the listeners at once on the caller's thread.
 */
package com.daltedex.dialer.base.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.net.NativeHttpResponse;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.zenvafen.matrix_battery.officialpush.PushUtil;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The app's client of the sign-in service: signs the device's own number in at the API server and
 * keeps the auth token, the user id and the number; tells the listeners of each change.
 */
public class AccountUtil {
    private static final String TAG = "AccountUtil";
    /**
     * The token goes to PrefUtil, while the user id and number go to PrefEssentialUtil; isLogged
     * reads only the token.
     */
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_USER_ID = "account_user_id";
    public static final String KEY_PHONE_NUMBER = "touchpal_phonenumber_account";

    /**
     * A copy-on-write list, so a listener may register or unregister from inside a callback
     * without disturbing the notifying loop. Listeners stay referenced until they unregister.
     */
    private static final List<IAccountListener> sListeners = new CopyOnWriteArrayList<>();

    public static boolean isLogged() {
        return !TextUtils.isEmpty(PrefUtil.getKeyString(KEY_AUTH_TOKEN, null));
    }

    public static void registerListener(IAccountListener listener) {
        // Duplicates by equals are skipped, so a listener registered twice is told only once.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterListener(IAccountListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Opens the sign-in screen, which signs the device's number in and closes; the listeners hear
     * onLoginSuccess(from), or onLoginExitByUser(from, 0) when it fails.
     */
    public static void login(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class).putExtra(LoginActivity.EXTRA_FROM, from);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The sign-in screen's work: signs the device's number in, tells the listeners, then runs done.
     */
    static void signIn(final String from, final Runnable done) {
        TelephonyManager telephony = (TelephonyManager) TPApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Read on the calling thread. It can be null or empty, and then the private signIn fails
        // without sending a request.
        final String number = telephony == null ? null : telephony.getLine1Number();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The blocking request runs on the NETWORK pool, and its result is handed to the
                // UI thread, so listeners and done run on the main thread.
                final boolean success = signIn(number);
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (IAccountListener listener : sListeners) {
                            if (success) {
                                listener.onLoginSuccess(from);
                            } else {
                                listener.onLoginExitByUser(from, 0);
                            }
                        }
                        // done runs after every listener, so LoginActivity finishes only once the
                        // listeners have reacted.
                        done.run();
                    }
                });
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }

    private static boolean signIn(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("phone", number);
            // Sends {"phone": number} as JSON to the API domain on port 80 with a 30-second
            // timeout; a null response counts as failure.
            NativeHttpResponse response = new HttpClientWrapper(-1)
                    .host(ServicePrefManager.getInst().getApiDomain())
                    .port(80)
                    .api("/auth/login")
                    .requestMethod(1)
                    .message(message.toString())
                    .timeOut(30, TimeUnit.SECONDS)
                    .send();
            if (response == null) {
                return false;
            }
            JSONObject answer = new JSONObject(response.body);
            if (answer.optInt("resultCode") != NetHandler.RESULT_OK) {
                return false;
            }
            // getJSONObject and getString throw if result, user_id or auth_token is missing, which
            // leads to the catch and a false return.
            JSONObject result = answer.getJSONObject("result");
            String userId = result.getString("user_id");
            // The id and number are stored before the token. If anything later throws, they stay
            // saved while isLogged still reports signed out.
            PrefEssentialUtil.setKey(KEY_USER_ID, userId);
            PrefEssentialUtil.setKey(KEY_PHONE_NUMBER, number);
            JSONObject user = result.optJSONObject("user");
            if (user != null) {
                UserMetaInfo info = new UserMetaInfo();
                info.userId = userId;
                // Profile fields absent from the answer stay null, and completeRequired is false
                // when absent.
                info.userNickname = user.optString("nickname", null);
                info.userAvatarPath = user.optString("avatar", null);
                info.userGender = user.optString("gender", null);
                info.agegroup = user.optString("agegroup", null);
                info.hometownSelfSee = user.optString("hometown_self_see", null);
                info.hometownAllSee = user.optString("hometown_all_see", null);
                info.completeRequired = user.optBoolean("complete_required");
                UserMetaInfoManager.getInst().saveUserMetaInfo(info);
            }
            // Saving the token last makes isLogged true only once everything else is stored.
            PrefUtil.setKey(KEY_AUTH_TOKEN, result.getString("auth_token"));
            return true;
        } catch (Exception e) {
            // Any exception, whether from JSON parsing, the request or storage, is logged and
            // turned into a plain failure.
            TLog.e(TAG, "sign-in failed: %s", e);
            return false;
        }
    }

    /**
     * Signs out: the push token is unbound, the account kept is cleared, the listeners are told.
     */
    public static void logout(Context context, boolean isSwitchAccount) {
        // The push token is unbound first. Then the token key is deleted, which makes isLogged
        // false, and the id and number are overwritten with empty values.
        PushUtil.unbindSavedToken();
        PrefUtil.deleteKey(KEY_AUTH_TOKEN);
        PrefEssentialUtil.setKey(KEY_USER_ID, "");
        PrefEssentialUtil.setKey(KEY_PHONE_NUMBER, "");
        // Listeners are told synchronously on the caller's thread, after the keys are cleared.
        for (IAccountListener listener : sListeners) {
            listener.onLogoutSuccess(isSwitchAccount);
        }
    }
}
