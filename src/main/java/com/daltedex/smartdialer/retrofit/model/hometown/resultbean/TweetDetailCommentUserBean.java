/*
 * Serializable writer details that TweetCommentBean pairs with a comment, including the level
 * picture.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

/**
 * A comment's writer.
 */
public class TweetDetailCommentUserBean implements Serializable {
    public String userId;
    public String avatar;
    public String nickName;
    public String userLevelPic;
}
