/*
 * The value is a fraction, not a percentage: 0.5 means half played.
 */
package com.daltedex.smartdialer.hometown.interfaces;

/**
 * Told how far a video has played (0 to 1).
 */
public interface IVideoPlayProgressCallback {
    void onProgress(float progress);
}
