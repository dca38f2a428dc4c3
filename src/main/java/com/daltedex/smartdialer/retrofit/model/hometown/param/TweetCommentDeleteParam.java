/*
 * Request body carrying only the id of the comment to remove.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.param;

/**
 * Deletes one comment.
 */
public class TweetCommentDeleteParam {
    public String commentId;
}
