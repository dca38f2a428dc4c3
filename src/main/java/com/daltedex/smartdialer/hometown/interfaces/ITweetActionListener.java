/*
 * TweetManager calls both methods on every registered listener; a deletion arrives with
 * TweetManager.ACTION_DELETE.
 */
package com.daltedex.smartdialer.hometown.interfaces;

import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

/**
 * Told when a tweet was acted on (1: deleted) and when a new tweet was published.
 */
public interface ITweetActionListener {
    void onTweetActionChanged(int actionType, TweetModel tweetModel);

    void onNewTweetPublish();
}
