/*
 * Single int holder that TweetCommentDeleteResponse carries as its result.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * A tweet's comment count after a comment was deleted.
 */
public class TweetCommentDeleteResult {
    public int commentCount;
}
