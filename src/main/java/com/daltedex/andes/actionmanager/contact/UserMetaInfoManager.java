/*
 * Stores and reads one JSON string per user id in the private "user_meta_info" preferences.
 * saveUserMetaInfo turns each field of a UserMetaInfo into a named JSON value and writes it under
 * the record's userId, and getUserMetaInfoByUserId parses it back under the same names. Both
 * methods must use the same name for a field, or that field is lost on the way back.
 */
package com.daltedex.andes.actionmanager.contact;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.smartdialer.TPApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the users' meta info on the device, a JSON record per user id.
 */
public class UserMetaInfoManager {
    private static final UserMetaInfoManager sInstance = new UserMetaInfoManager();

    public static UserMetaInfoManager getInst() {
        return sInstance;
    }

    private SharedPreferences getPref() {
        return TPApplication.getAppContext().getSharedPreferences("user_meta_info", Context.MODE_PRIVATE);
    }

    /**
     * @return the record kept, or null
     */
    public UserMetaInfo getUserMetaInfoByUserId(String userId) {
        // No stored string means no record, so null is returned; callers such as ContactManager
        // test for it.
        String json = getPref().getString(userId, null);
        if (json == null) {
            return null;
        }
        UserMetaInfo info = new UserMetaInfo();
        info.userId = userId;
        try {
            JSONObject object = new JSONObject(json);
            // A missing name reads as null, and a missing complete_required as false, so a partly
            // filled record still loads.
            info.userNickname = object.optString("nickname", null);
            info.userAvatarPath = object.optString("avatar", null);
            info.userGender = object.optString("gender", null);
            info.agegroup = object.optString("agegroup", null);
            info.hometownSelfSee = object.optString("hometown_self_see", null);
            info.hometownAllSee = object.optString("hometown_all_see", null);
            info.completeRequired = object.optBoolean("complete_required");
        } catch (JSONException e) {
            // kept as an empty record
        }
        return info;
    }

    public void saveUserMetaInfo(UserMetaInfo info) {
        try {
            JSONObject object = new JSONObject();
            // Android's JSONObject drops a name that is put with a null value, so null fields are
            // absent from the string and read back as null.
            object.put("nickname", info.userNickname);
            object.put("avatar", info.userAvatarPath);
            object.put("gender", info.userGender);
            object.put("agegroup", info.agegroup);
            object.put("hometown_self_see", info.hometownSelfSee);
            object.put("hometown_all_see", info.hometownAllSee);
            object.put("complete_required", info.completeRequired);
            // apply writes to disk in the background, but a read right after already sees the new
            // string.
            getPref().edit().putString(info.userId, object.toString()).apply();
        } catch (JSONException e) {
            // nothing kept
        }
    }
}
