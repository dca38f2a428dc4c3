/*
 * The CommentBean's null comment fields mean the comment is on the tweet itself rather than a
 * reply.
 */
package com.daltedex.smartdialer.hometown.interfaces;

import com.daltedex.smartdialer.hometown.module.CommentBean;

/**
 * Told when the user picks what to comment on (the tweet, or a comment to reply to).
 */
public interface ICommentListener {
    void onCommentClicked(CommentBean commentBean);
}
