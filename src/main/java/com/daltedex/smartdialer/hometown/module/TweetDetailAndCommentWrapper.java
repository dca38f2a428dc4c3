/*
 * Groups two results into one object; serializing it also serializes both fields, so their types
 * must be Serializable too.
 */
package com.daltedex.smartdialer.hometown.module;

import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;

import java.io.Serializable;

/**
 * A tweet's detail with the first page of its comments.
 */
public class TweetDetailAndCommentWrapper implements Serializable {
    public HometownTweetDetailResult detailResult;
    public TweetCommentResultBean tweetCommentResult;
}
