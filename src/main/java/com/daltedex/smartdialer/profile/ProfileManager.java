/*
 * Sends the signed-in user's own profile changes to the server and stores the server's answer.
 * Each public update builds a JSON body from the chosen fields. update then runs the blocking
 * request on the IO executor. A successful answer becomes a UserMetaInfo that is saved, and the
 * main thread then tells PersonalInfoManager that the host's info changed. A refused or failed
 * request is only logged, and nothing is saved or announced. There is one shared instance, reached
 * through getInst.
 */
package com.daltedex.smartdialer.profile;

import android.text.TextUtils;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.actionmanager.personalinfo.PersonalInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;
import com.daltedex.smartdialer.retrofit.model.profile.ProfileAvatar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Changes the signed-in user's own profile at the server, then keeps the server's answer as the
 * user's meta info and tells the app the host's info changed. Changes go out one at a time on the
 * IO thread, as profile loads do, so a profile loaded after a change shows it.
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";
    /**
     * The server names a new user "用户" and the last four digits of the number.
     */
    private static final Pattern DEFAULT_NICKNAME = Pattern.compile("用户\\d{4}");
    private static final ProfileManager sInstance = new ProfileManager();

    public static ProfileManager getInst() {
        return sInstance;
    }

    /**
     * Null is never a default name. matches() tests the whole nickname, so "用户1234" is a default
     * name but "用户12345" and "x用户1234" are not.
     */
    public boolean isDefaultNickname(String nickname) {
        return nickname != null && DEFAULT_NICKNAME.matcher(nickname).matches();
    }

    /**
     * Sends the nickname, gender, age group and hometown of the info.
     */
    public void updateUserInfo(UserMetaInfo info) {
        // The body holds no avatar key, only the five info fields.
        update(fields(info, null));
    }

    public void updateAvatar(ProfileAvatar avatar) {
        // Only the avatar key goes into the body.
        update(fields(null, avatar));
    }

    public void updateNickNameAndAvatar(UserMetaInfo info, ProfileAvatar avatar) {
        // All five info fields go out, not just the nickname, together with the avatar.
        update(fields(info, avatar));
    }

    /**
     * Either argument may be null to leave out its keys, so with both null the body is {}. Under
     * org.json, putting a null value removes the key, so a null field of info is also left out of
     * the body.
     */
    private static JSONObject fields(UserMetaInfo info, ProfileAvatar avatar) {
        JSONObject body = new JSONObject();
        try {
            if (info != null) {
                body.put("nickname", info.userNickname);
                body.put("gender", info.userGender);
                body.put("agegroup", info.agegroup);
                body.put("hometown_self_see", info.hometownSelfSee);
                body.put("hometown_all_see", info.hometownAllSee);
            }
            if (avatar != null) {
                body.put("avatar", avatar.avatar);
            }
        } catch (JSONException e) {
            TLog.e(TAG, "fields : %s", e);
        }
        return body;
    }

    private void update(final JSONObject body) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject meta = ProfileNetworkUtil.updateUserInfo(body);
                // Null covers a network failure, an answer that is not JSON and a result code
                // other than success.
                if (meta == null) {
                    TLog.e(TAG, "update : the server took no change");
                    return;
                }
                UserMetaInfo kept = new UserMetaInfo();
                // optString without a fallback gives "" when user_id is missing, and the check
                // below catches that.
                kept.userId = meta.optString("user_id");
                kept.userNickname = meta.optString("nickname", null);
                kept.userAvatarPath = meta.optString("avatar", null);
                kept.userGender = meta.optString("gender", null);
                kept.agegroup = meta.optString("agegroup", null);
                kept.hometownSelfSee = meta.optString("hometown_self_see", null);
                kept.hometownAllSee = meta.optString("hometown_all_see", null);
                kept.completeRequired = meta.optBoolean("complete_required");
                // With no user id nothing is saved, but the change is still announced below.
                if (!TextUtils.isEmpty(kept.userId)) {
                    UserMetaInfoManager.getInst().saveUserMetaInfo(kept);
                }
                // The notification is posted to the main thread, while the request and the save
                // stay on the IO thread.
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PersonalInfoManager.getInst().notifyUserHostChange(true);
                    }
                });
            }
        }, BackgroundExecutor.ThreadType.IO);
    }
}
