/*
 * Serializable three-field user entry; HometownTweetMessageBean uses it as fromUser, the message's
 * actor.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

/**
 * A user as a small entry: id, avatar and name.
 */
public class TweetUserBean implements Serializable {
    public String userId;
    public String avatar;
    public String nickName;
}
