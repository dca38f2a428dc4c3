/*
 * Holds a plain list of TweetModel entries, each pairing an author with a tweet.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

import java.util.List;

/**
 * A list of tweets, latest first.
 */
public class TweetListResult {
    public List<TweetModel> tweets;
}
