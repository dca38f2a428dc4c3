/*
 * One entry of NearbyLikeResult's likeList; all five fields, likeTime included, are strings.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

/**
 * A user who praised the user.
 */
public class LikePerson {
    public String userId;
    public String nickName;
    public String avatar;
    public String gender;
    public String likeTime;
}
