/*
 * A recursive comment node: replyList holds further TweetCommentBean entries. It starts as an
 * empty list, so it is non-null unless it is replaced.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment with its writer, and the replies to it.
 */
public class TweetCommentBean implements Serializable {
    public TweetDetailCommentUserBean commentUser;
    public HometownTweetDetailCommentBean commentBean;
    public List<TweetCommentBean> replyList = new ArrayList<>();
}
