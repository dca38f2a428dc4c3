/*
 * One page of TweetCommentBean nodes. The list starts empty rather than null, and withoutData is
 * an int flag that ends paging.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a tweet's comments; withoutData is 1 when no page follows.
 */
public class TweetCommentResultBean implements Serializable {
    public int withoutData;
    public List<TweetCommentBean> tweetCommentBeanList = new ArrayList<>();
}
