/*
 * A callback contract for comments on tweets: implementers get either a tweet's new total or the
 * details of a single comment event.
 */
package com.daltedex.smartdialer.listener;

/**
 * Told when a tweet's comment count changes, and of each comment event ("add", "delete") on a
 * tweet: the comment it answers (to), the comment's id and its text.
 */
public interface ICommentCountListener {
    void onCommentChange(int commentCount, String tweetId);

    void onCommentEvent(String what, String tweetId, String to, String commentId, String content);
}
