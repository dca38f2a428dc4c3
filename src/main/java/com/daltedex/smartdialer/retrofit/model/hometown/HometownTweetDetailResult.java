/*
 * Serializable, so every field type inside it must be Serializable too; Gson fills it from the
 * tweet detail answer.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;

import java.io.Serializable;
import java.util.List;

/**
 * A tweet's detail: the tweet and the users who liked it, latest first.
 */
public class HometownTweetDetailResult implements Serializable {
    public TweetModel tweetInfo;
    public List<TweetUserBean> likedUserBeanList;
}
