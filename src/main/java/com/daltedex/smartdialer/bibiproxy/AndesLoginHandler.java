/*
 * Signs the signed-in user into the chat service in the background. The auth token is read on the
 * caller's thread, and a request with an empty JSON body then goes to the API domain on a network
 * thread. On a success code, the returned chat id and token are saved to preferences under the two
 * public keys, where other code can read them. The from text is used only in the log lines.
 */
package com.daltedex.smartdialer.bibiproxy;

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

import java.util.concurrent.TimeUnit;

/**
 * Signs the signed-in user into the chat ("andes") service and keeps the chat id and token it
 * answers.
 */
public class AndesLoginHandler {
    private static final String TAG = "AndesLoginHandler";
    public static final String KEY_ANDES_USER_ID = "andes_user_id";
    public static final String KEY_ANDES_TOKEN = "andes_token";

    public void loginAndes(final String from) {
        // When no one is signed in, nothing is sent, stored or logged.
        if (!LoginUtil.isLogged()) {
            return;
        }
        // Read before the task is queued, so the request carries the token current at the time of
        // the call.
        final String authToken = WebSearchLocalAssistant.getAuthToken();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NativeHttpResponse response = new HttpClientWrapper(-1)
                        .host(ServicePrefManager.getInst().getApiDomain())
                        .port(80)
                        .api("/andes/login?auth_token=" + authToken)
                        .requestMethod(1)
                        .message("{}")
                        .timeOut(30, TimeUnit.SECONDS)
                        .send();
                // A body that is not JSON, or a success answer lacking result or either field,
                // throws here and is only logged, with no retry.
                try {
                    JSONObject answer = new JSONObject(response.body);
                    if (answer.optInt("resultCode") == NetHandler.RESULT_OK) {
                        JSONObject result = answer.getJSONObject("result");
                        PrefUtil.setKey(KEY_ANDES_USER_ID, result.getString("andes_user_id"));
                        PrefUtil.setKey(KEY_ANDES_TOKEN, result.getString("andes_token"));
                        TLog.i(TAG, "chat login from %s done", from);
                    }
                } catch (Exception e) {
                    TLog.e(TAG, "chat login from %s failed: %s", from, e);
                }
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }
}
