/*
 * Single-method callback whose boolean is true when the panel opens and false when it closes.
 */
package com.daltedex.smartdialer.voiceavtor.entrance.index.video;

/**
 * Told when a video's comment panel opens or closes.
 */
public interface VideoCommentVisibleListener {
    void onVideoCommentVisible(boolean isShow);
}
