/*
 * Two ints returned after a like is toggled: the new state and the new count.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * A tweet's or comment's like state for the signed-in user (1 liked) and its like count after a
 * like or unlike.
 */
public class LikeResult {
    public int liked;
    public int likesCount;
}
