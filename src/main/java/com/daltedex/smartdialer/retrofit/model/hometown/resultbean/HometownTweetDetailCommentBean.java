/*
 * Serializable comment body that TweetCommentBean pairs with its writer. createAtTimestamp is a
 * long, and likesCount goes together with the signed-in user's liked flag.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

/**
 * A comment's text (a reply's is HTML naming whom it answers), when it was written, whether it was
 * the tweet's first, and its likes.
 */
public class HometownTweetDetailCommentBean implements Serializable {
    public String commentId;
    public String content;
    public long createAtTimestamp;
    public boolean isFirst;
    public int likesCount;
    /** 1 when the signed-in user liked it */
    public int liked;
}
