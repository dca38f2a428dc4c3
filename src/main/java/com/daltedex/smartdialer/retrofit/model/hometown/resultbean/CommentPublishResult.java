/*
 * Plain holder of the posted comment's id, its displayed text and the updated comment count.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * A comment just stored: its id, its text as shown and the tweet's comment count after it.
 */
public class CommentPublishResult {
    public String commentId;
    public String content;
    public int commentCount;
}
