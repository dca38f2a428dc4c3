/*
 * These are integer codes only; values other than the four listed are not rejected anywhere here.
 */
package com.daltedex.smartdialer.hometown.module;

/**
 * Where a tweet screen was opened from: 1 a tweet list, 4 a tweet's detail, 5 the tweet editor,
 * 7 the task center (its videos play one after another).
 */
public class SourceType {
    public static final int TWEET_LIST = 1;
    public static final int TWEET_DETAIL = 4;
    public static final int TWEET_EDIT = 5;
    public static final int TASK_CENTER = 7;

    /**
     * Whether the videos opened from there play on their own rather than one after another.
     */
    public static boolean isNotSequencePlaybackType(int sourceType) {
        // Every code except 7 returns true, including unknown ones such as 0 or 2.
        return sourceType != TASK_CENTER;
    }
}
