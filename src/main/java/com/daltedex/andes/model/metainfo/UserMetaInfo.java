/*
 * A plain record with public fields; UserMetaInfoManager stores it as JSON, and being Serializable
 * it can also travel in an Intent or Bundle.
 */
package com.daltedex.andes.model.metainfo;

import java.io.Serializable;

/**
 * What the app keeps of a user: id, nickname, avatar, gender, age group and hometown.
 */
public class UserMetaInfo implements Serializable {
    public String userId;
    public String userNickname;
    public String userAvatarPath;
    public String userGender;
    public String agegroup;
    public String hometownSelfSee;
    public String hometownAllSee;
    public boolean completeRequired;

    public boolean isCompleteRequired() {
        return completeRequired;
    }
}
