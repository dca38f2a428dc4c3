/*
 * Id, avatar and nickname that SincereMatchResult carries as otherInfo.
 */
package com.daltedex.smartdialer.retrofit.model.sincere;

/**
 * The user matched.
 */
public class SincereMatchOtherInfo {
    public String userId;
    public String avatar;
    public String nickName;
}
