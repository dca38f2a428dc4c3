/*
 * One entry of HometownTweetMessageResult's list. fromUser is a TweetUserBean naming the actor,
 * and the time is kept as a long timestamp.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * One message about the signed-in user's tweets: who liked ("like") or commented ("comment") on
 * which tweet, and when.
 */
public class HometownTweetMessageBean {
    public String messageId;
    public String type;
    public String tweetId;
    public String tweetContent;
    public String content;
    public long createAtTimestamp;
    public TweetUserBean fromUser;
}
