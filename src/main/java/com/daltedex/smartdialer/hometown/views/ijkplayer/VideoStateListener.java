/*
 * Callbacks an IjkVideoView makes for its video: prepared, rendering started (also after a seek),
 * completed, surface destroyed, plus error and info codes with their what and extra values.
 */
package com.daltedex.smartdialer.hometown.views.ijkplayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Told the states of the video an IjkVideoView plays.
 */
public interface VideoStateListener {
    void onRenderingStart();

    void onCompletion();

    void onSurfaceDestroyed();

    void onPrepared(IMediaPlayer iMediaPlayer);

    void onSeekRenderingStart();

    boolean onError(int what, int extra);

    boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
}
