/*
 * Request body holding the tweet's id and an optional liker id that acts as a paging cursor.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.param;

/**
 * Asks for a tweet's likers; likedId, when given, asks for those after that liker.
 */
public class TweetLikesAllParam {
    public String tweetId;
    public String likedId;
}
