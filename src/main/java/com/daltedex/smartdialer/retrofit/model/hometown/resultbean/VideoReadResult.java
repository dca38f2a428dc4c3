/*
 * Two fields returned after a video is counted; canReceiveType is a task type string.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * The user's count of watched videos after one more, and the task whose award can now be
 * received (null if none).
 */
public class VideoReadResult {
    public int watched;
    public String canReceiveType;
}
