/*
 * Request body holding one string; the constructor takes the encoded picture directly.
 */
package com.daltedex.smartdialer.retrofit.model.profile;

/**
 * A new avatar sent to the server: the picture as base64.
 */
public class ProfileAvatar {
    public String avatar;

    public ProfileAvatar(String avatar) {
        this.avatar = avatar;
    }
}
