/*
 * Wraps the profile's API calls. Each public call builds an ordered query map and goes through
 * send, which adds the auth token, URL-encodes the query onto the path, calls port 80 of the API
 * domain with a 30-second timeout and parses the body as JSON. request blocks the caller and
 * returns the answer's result on a success code, or null otherwise. requestAsync does the same on
 * the network executor and reports to its callback on the main thread.
 */
package com.daltedex.smartdialer.profile.util;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.net.NativeHttpResponse;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The profile's calls to the app's API server, made as the signed-in user. The asynchronous ones
 * answer on the main thread with the answer's result (a JSON object).
 */
public class ProfileNetworkUtil {
    private static final String TAG = "ProfileNetworkUtil";
    /**
     * The resultCode of a successful answer; any other code, including a missing one read as 0, is
     * a failure.
     */
    private static final int RESULT_OK = 2000;
    /**
     * GET and POST are passed straight to HttpClientWrapper.requestMethod.
     */
    private static final int GET = 0;
    private static final int POST = 1;

    /**
     * Follows (from where the follow is made) or unfollows a user at the follow service; the
     * result holds has_followed, the state now: 0 none, 1 followed, 2 mutual.
     */
    public static void handleFollowState(boolean follow, String userId, String from, final HttpClientWrapper.RequestCallback callback) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("user_id", userId);
        if (follow) {
            // from is only sent on a follow. A null from is skipped by send, as every null value
            // is.
            query.put("from", from);
        }
        requestAsync(POST, follow ? "/follow/follow" : "/follow/unfollow", query, null, new HttpClientWrapper.RequestCallback() {
            @Override
            public void successCallback(String result) {
                try {
                    // Renames followStatus to has_followed: {"followStatus":2} becomes
                    // {"has_followed":2}. A missing key gives 0.
                    int followStatus = new JSONObject(result).optInt("followStatus");
                    callback.successCallback(new JSONObject().put("has_followed", followStatus).toString());
                } catch (org.json.JSONException e) {
                    // An unreadable result is reported as error 0 with code 0, the same form as a
                    // refused request.
                    callback.failedCallback(0, 0);
                }
            }

            @Override
            public void failedCallback(int error, int errorCode) {
                callback.failedCallback(error, errorCode);
            }
        });
    }

    /**
     * The result holds fans, the user's fans count.
     */
    public static void getFans(String userId, HttpClientWrapper.RequestCallback callback) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("user_id", userId);
        requestAsync(GET, "/profile/fans", query, null, callback);
    }

    /**
     * Sends a user a flower, the praise of the nearby service (once for each user); the result
     * holds praiseCount, the user's count now.
     */
    public static void praise(String userId, HttpClientWrapper.RequestCallback callback) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("user_id", userId);
        requestAsync(POST, "/nearby/praise", query, null, callback);
    }

    /**
     * Reports what the content names ({"id":..,"from":..}) for a reason.
     */
    public static void report(String content, String reason, HttpClientWrapper.RequestCallback callback) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("content", content);
        query.put("reason", reason);
        requestAsync(POST, "/profile/report", query, null, callback);
    }

    /**
     * Removes a member from a group that the signed-in user manages.
     */
    public static void removeGroupMember(String groupId, String userId, HttpClientWrapper.RequestCallback callback) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("group_id", groupId);
        query.put("user_id", userId);
        requestAsync(POST, "/profile/group_remove", query, null, callback);
    }

    /**
     * Blocking: the profile of a user as the signed-in user sees it, or null.
     */
    public static JSONObject fetchUserInfo(String userId) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("user_id", userId);
        // Returns null on any failure; see request.
        return request(GET, "/profile/info", query, null);
    }

    /**
     * Blocking: changes the signed-in user's fields named in the body (nickname, gender, agegroup,
     * hometown_self_see, hometown_all_see, and avatar as base64); the result is the user's meta
     * info, or null.
     */
    public static JSONObject updateUserInfo(JSONObject body) {
        // A new empty map is made here because send puts the auth token into the map it is given.
        // The body travels as the message, not in the query.
        return request(POST, "/profile/update", new LinkedHashMap<String, String>(), body.toString());
    }

    /**
     * Blocking: records a visit (or another action type) on a user's profile.
     */
    public static JSONObject recordProfile(String userId, int type, String extra) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("user_id", userId);
        query.put("type", String.valueOf(type));
        query.put("extra", extra);
        return request(POST, "/profile/record", query, null);
    }

    private static void requestAsync(final int method, final String api, final Map<String, String> query, final String body,
                                     final HttpClientWrapper.RequestCallback callback) {
        // Async calls run on the NETWORK executor. The blocking calls run on whatever thread calls
        // them, which is the IO executor in both ProfileManager classes.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = send(method, api, query, body);
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the request is still sent, and its answer is dropped.
                        if (callback == null) {
                            return;
                        }
                        if (answer == null) {
                            // -1 marks that no answer was read: a null response, a body that is
                            // not JSON, or an encoding failure.
                            callback.failedCallback(-1, 0);
                        } else if (answer.optInt("resultCode") != RESULT_OK) {
                            // Error 0 carries the server's code, so a resultCode of 5000 gives
                            // failedCallback(0, 5000).
                            callback.failedCallback(0, answer.optInt("resultCode"));
                        } else {
                            JSONObject result = answer.optJSONObject("result");
                            // A success without a result object gives "{}", so callers can always
                            // parse what they receive.
                            callback.successCallback(result == null ? "{}" : result.toString());
                        }
                    }
                });
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * @return the answer's result when the answer is a success, else null
     */
    private static JSONObject request(int method, String api, Map<String, String> query, String body) {
        JSONObject answer = send(method, api, query, body);
        // A missing resultCode reads as 0, so that answer counts as a failure.
        if (answer == null || answer.optInt("resultCode") != RESULT_OK) {
            return null;
        }
        return answer.optJSONObject("result");
    }

    private static JSONObject send(int method, String api, Map<String, String> query, String body) {
        // The token is put into the caller's map, last in its order, so it ends the query string.
        // Without a token, the request goes out without auth_token.
        String authToken = WebSearchLocalAssistant.getAuthToken();
        if (!TextUtils.isEmpty(authToken)) {
            query.put("auth_token", authToken);
        }
        StringBuilder path = new StringBuilder(api);
        try {
            // The first kept entry gets '?' and the rest get '&'. For example, user_id=7,
            // from=null and token T give /follow/follow?user_id=7&auth_token=T.
            char separator = '?';
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Values are URL-encoded as UTF-8; keys are appended as given.
                path.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
            NativeHttpResponse response = new HttpClientWrapper(-1)
                    .host(ServicePrefManager.getInst().getApiDomain())
                    .port(80)
                    .api(path.toString())
                    .requestMethod(method)
                    .message(body)
                    .timeOut(30, TimeUnit.SECONDS)
                    .send();
            // A null response gives null. A body that is not a JSON object throws JSONException,
            // which is caught below.
            return response == null ? null : new JSONObject(response.body);
        } catch (UnsupportedEncodingException | org.json.JSONException e) {
            TLog.e(TAG, "%s: %s", api, e);
            return null;
        }
    }
}
