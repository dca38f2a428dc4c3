package com.daltedex.andes.model.metainfo;

/**
 * What the app keeps of a user: id, nickname, avatar and gender.
 */
public class UserMetaInfo {
    public String userId;
    public String userNickname;
    public String userAvatarPath;
    public String userGender;
    public boolean completeRequired;

    public boolean isCompleteRequired() {
        return completeRequired;
    }
}
