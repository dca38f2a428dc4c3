/*
 * Wraps the numeric result code and a TweetLikesAllResult that holds the list of LikedModel
 * entries.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.response;

import com.daltedex.smartdialer.retrofit.model.hometown.TweetLikesAllResult;

/**
 * The answer to a likers request: resultCode 2000 with the likers, 5001 when the tweet is gone.
 */
public class TweetLikesAllResponse {
    public int resultCode;
    public TweetLikesAllResult result;
}
