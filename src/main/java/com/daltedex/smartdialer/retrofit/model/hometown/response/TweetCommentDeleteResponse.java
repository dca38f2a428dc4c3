/*
 * Pairs the numeric result code with a TweetCommentDeleteResult; the updated count is in that
 * result, not in this class.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.response;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentDeleteResult;

/**
 * The answer to a comment delete: the tweet's comment count after it.
 */
public class TweetCommentDeleteResponse {
    public int resultCode;
    public TweetCommentDeleteResult result;
}
