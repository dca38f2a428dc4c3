package com.daltedex.smartdialer.retrofit.model.sincere;

/**
 * The user matched.
 */
public class SincereMatchOtherInfo {
    public String userId;
    public String avatar;
    public String nickName;

    @Override
    public String toString() {
        return "SincereMatchOtherInfo{userId='" + userId + "', nickName='" + nickName + "'}";
    }
}
