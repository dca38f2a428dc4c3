/*
 * Wraps the liker list that TweetLikesAllResponse carries as its result field.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

import java.util.List;

/**
 * Everyone who liked a tweet, latest first.
 */
public class TweetLikesAllResult {
    public List<LikedModel> likedUserList;
}
