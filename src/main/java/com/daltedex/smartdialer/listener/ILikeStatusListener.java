/*
 * A single-method callback that carries a tweet's id, its new like state and its like count.
 */
package com.daltedex.smartdialer.listener;

/**
 * Told when the signed-in user likes (1) or unlikes (0) a tweet, with the tweet's like count.
 */
public interface ILikeStatusListener {
    void onLikeStatusChange(int likeStatus, int likeCount, String tweetId);
}
