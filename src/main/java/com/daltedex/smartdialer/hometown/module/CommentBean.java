/*
 * A plain mutable holder with public fields and no checks; callers fill only what applies and the
 * rest stays null.
 */
package com.daltedex.smartdialer.hometown.module;

/**
 * What a comment being written answers: the tweet, and the comment replied to with its writer's
 * name (both null for a comment on the tweet itself); mFrom says where it was asked for.
 */
public class CommentBean {
    public String mCommentId;
    public String mTweetId;
    public String mCommentName;
    public String mFrom;
}
