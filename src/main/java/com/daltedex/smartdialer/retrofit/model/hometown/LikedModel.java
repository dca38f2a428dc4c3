/*
 * Holds one liker's profile as plain public strings plus an int follow state; TweetLikesAllResult
 * lists these in likedUserList.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

/**
 * A user who liked a tweet, as the likers list shows them.
 */
public class LikedModel {
    public String userId;
    public String avatar;
    public String nickName;
    /** "male" or "female" */
    public String gender;
    public String hometowns;
    public String distance;
    public String lastOnlineTime;
    /** 0 not followed, 1 followed, 2 following each other */
    public int followed;
}
