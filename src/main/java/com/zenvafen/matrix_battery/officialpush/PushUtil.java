/*
 * Records the device's push token and binds or unbinds it with the Noah service by sending a JSON
 * body (platform, token and a fixed access_id) with an auth token in the query string.
 * saveAndUploadToken stores a new token and uploads it on a background thread unless it matches
 * the stored one and the last upload succeeded. uploadSavedToken re-uploads the stored token, and
 * unbindSavedToken unbinds it; both pick the platform from ROM system properties. The shared state
 * is three preference keys: noah_push_token in PrefEssentialUtil, and push_token_to_noah_suc and
 * last_login_token in PrefUtil. The upload paths write these keys, and the unbind path reads them.
 */
package com.zenvafen.matrix_battery.officialpush;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.net.NativeHttpResponse;
import com.daltedex.smartdialer.utils.OSUtil;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PushUtil {
    /**
     * Returns true only when the response body parses as JSON with error_code 2000. Any exception
     * ends in false, for example a null deviceType, or a missing response that leaves the body as
     * "" and makes the JSON parse throw.
     */
    private static boolean uploadTokenToNoah(String token, String deviceType) {
        TLog.i("PushUtil", String.format("%s %s", deviceType, token));

        try {
            JSONObject json = new JSONObject();
            // The platform is upper-cased, so "xiaomi" is sent as "XIAOMI".
            json.put("platform", deviceType.toUpperCase());
            json.put("thirdparty_token", token);
            json.put("access_id", "1");
            String message = json.toString();
            NativeHttpResponse httpRsp = new HttpClientWrapper(-1)
                    .host("ws2.upload.example")
                    .port(80)
                    .api("/statistic/upload_token_v2?type=bind&auth_token=" + WebSearchLocalAssistant.getAuthToken())
                    .requestMethod(1)
                    .message(message)
                    .timeOut(30, TimeUnit.SECONDS)
                    .allowRequestGzip(true)
                    .addRequestHeader("User-Agent", PrefUtil.getKeyString("webview_user_agent", ""))
                    .addNetworkInterceptor()
                    .send();
            String result = "";
            if (httpRsp != null) {
                result = httpRsp.body;
            }
            TLog.i("PushUtil", result);

            JSONObject obj = new JSONObject(result);
            // optInt gives 0 when error_code is absent, so a reply without that field counts as a
            // failure.
            if (obj.optInt("error_code") == 2000) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Sends the same body as the bind call, but with type=unbind and the caller's auth token
     * instead of the current one. unbindSavedToken passes the auth token recorded at the last
     * upload.
     */
    private static boolean unbindTokenFromNoah(String token, String deviceType, String loginToken) {
        TLog.i("PushUtil", String.format("%s %s", deviceType, token));

        try {
            JSONObject json = new JSONObject();
            json.put("platform", deviceType.toUpperCase());
            json.put("thirdparty_token", token);
            json.put("access_id", "1");
            String message = json.toString();
            NativeHttpResponse httpRsp = new HttpClientWrapper(-1)
                    .host("ws2.upload.example")
                    .port(80)
                    .api("/statistic/upload_token_v2?type=unbind&auth_token=" + loginToken)
                    .requestMethod(1)
                    .message(message)
                    .timeOut(30, TimeUnit.SECONDS)
                    .allowRequestGzip(true)
                    .addRequestHeader("User-Agent", PrefUtil.getKeyString("webview_user_agent", ""))
                    .addNetworkInterceptor()
                    .send();
            String result = "";
            if (httpRsp != null) {
                result = httpRsp.body;
            }
            TLog.i("PushUtil", result);

            JSONObject obj = new JSONObject(result);
            if (obj.optInt("error_code") == 2000) {
                return true;
            }
        } catch (Exception e) {
            TLog.i("PresentationSystem", e.getMessage());
        }

        return false;
    }

    /**
     * The previous token is read before the new one is written, so the skip check compares old
     * with new. For example, stored "abc" with a successful last upload and a new "abc" returns
     * without any network call, while a new "xyz" uploads.
     */
    public static void saveAndUploadToken(final String token, final String deviceType) {
        final String lastToken = PrefEssentialUtil.getKeyString("noah_push_token", null);
        // The new token is written before the upload runs, even if that upload later fails, so
        // uploadSavedToken can retry it later.
        PrefEssentialUtil.setKey("noah_push_token", token);
        TLog.i("PushUtil", "hostToken is : " + (TextUtils.isEmpty(WebSearchLocalAssistant.getAuthToken()) ? "empty" : "present"));
        TLog.i("PushUtil", String.format("last upload suc: %s", PrefUtil.getKeyBoolean("push_token_to_noah_suc", false)));
        // TextUtils.equals treats two nulls as equal. A null token with a successful last upload
        // is therefore skipped as well.
        if (TextUtils.equals(lastToken, token) && PrefUtil.getKeyBoolean("push_token_to_noah_suc", false)) {
            return;
        }
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = uploadTokenToNoah(token, deviceType);
                TLog.i("uploadToken", String.format("uploadTokenToNoah suc: %s", uploaded));
                // The stored flag feeds the skip check above. The stored auth token is what
                // unbindSavedToken later sends.
                PrefUtil.setKey("push_token_to_noah_suc", uploaded);
                PrefUtil.setKey("last_login_token", WebSearchLocalAssistant.getAuthToken());
            }
        });
    }

    /**
     * Nothing is sent when no token is stored or when the ROM is not one of the three detected
     * ones. In that case the success flag and last_login_token keep their old values.
     */
    public static void uploadSavedToken() {
        final String token = PrefEssentialUtil.getKeyString("noah_push_token", null);
        TLog.i("PushUtil", String.format("token: %s", token));
        if (!TextUtils.isEmpty(token)) {
            ThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String deviceType;
                    // Huawei is tested first, then MIUI, then Meizu, so a device that matches
                    // several checks is reported as "huawei".
                    if (isHuaweiRom()) {
                        deviceType = "huawei";
                    } else if (isMiuiRom()) {
                        deviceType = "xiaomi";
                    }else if (isMeizuRom()) {
                        deviceType = "meizu";
                    } else {
                        deviceType = null;
                    }
                    TLog.i("PushUtil", String.format("deviceType: %s", deviceType));


                    if (TextUtils.isEmpty(deviceType)) {
                        return;
                    }

                    boolean uploaded = uploadTokenToNoah(token, deviceType);
                    TLog.i("uploadToken", String.format("uploadTokenToNoah suc: %s", uploaded));
                    PrefUtil.setKey("push_token_to_noah_suc", uploaded);
                    PrefUtil.setKey("last_login_token", WebSearchLocalAssistant.getAuthToken());
                }
            });
        }
    }

    /**
     * The result of the unbind is ignored, and no preference is changed. The stored token and the
     * success flag stay as they were.
     */
    public static void unbindSavedToken() {
        final String token = PrefEssentialUtil.getKeyString("noah_push_token", null);
        TLog.i("PushUtil", String.format("token: %s", token));
        if (TextUtils.isEmpty(token)) {
            return;
        }
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String deviceType;
                if (isHuaweiRom()) {
                    deviceType = "huawei";
                } else if (isMiuiRom()) {
                    deviceType = "xiaomi";
                }else if (isMeizuRom()) {
                    deviceType = "meizu";
                } else {
                    deviceType = null;
                }
                TLog.i("PushUtil", String.format("deviceType: %s", deviceType));


                if (TextUtils.isEmpty(deviceType)) {
                    return;
                }
                // This is null when no upload has ever completed, because only the upload paths
                // write this key.
                String loginToken = PrefUtil.getKeyString("last_login_token", null);
                unbindTokenFromNoah(token, deviceType, loginToken);
            }
        });
    }

    /**
     * getSystemProperty gives null on an I/O failure, and TextUtils.isEmpty counts that as not
     * MIUI, the same as an unset property.
     */
    public static boolean isMiuiRom() {
        String miui = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miui);
    }

    /**
     * The EMUI property is checked first. OSUtil.isHuawei is consulted only when that property is
     * empty or unreadable.
     */
    public static boolean isHuaweiRom() {
        String emui = getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(emui)) {
            return true;
        }
        return OSUtil.isHuawei();
    }

    /**
     * Either Meizu property being non-empty is enough.
     */
    public static boolean isMeizuRom(){
        String version = getSystemProperty("ro.meizu.hardware.version");
        String support = getSystemProperty("ro.meizu.hardware.support");
        TLog.i("VOIPENGINEPUSH", "isMeizuRom...." + "property" + version + support);
        return !TextUtils.isEmpty(version) || !TextUtils.isEmpty(support);
    }

    /**
     * Runs the getprop shell command and returns only the first line of its output. It returns
     * null on an IOException or when the output has no line at all. Callers test the result with
     * TextUtils.isEmpty, so null and an empty value both count as absent.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }
}
