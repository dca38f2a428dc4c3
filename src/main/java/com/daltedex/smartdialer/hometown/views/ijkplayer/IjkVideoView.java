/*
 * Plays one URL with an IjkMediaPlayer drawn onto a TextureView. It tracks a simple state in
 * mState and forwards player events to a VideoStateListener. play releases any earlier player,
 * creates a new one and prepares it asynchronously; playback starts as soon as it is prepared. The
 * Surface comes from the texture callbacks, so a player created before the texture exists gets it
 * later. pause and resume act only from the matching state. release returns the view to
 * STATE_IDLE.
 */
package com.daltedex.smartdialer.hometown.views.ijkplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.daltedex.base.tplog.TLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A view that plays one video with ijkplayer onto its texture, and tells a listener the player's
 * states. getState() is one of the STATE_ constants.
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "IjkVideoView";
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_ERROR = -1;

    private final TextureView mTextureView;
    /**
     * Null before play and after release. Every method that uses it checks this first.
     */
    private IMediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * Used only for surface destruction. The player callbacks use the listener passed to play,
     * which they captured.
     */
    private VideoStateListener mListener;
    private int mState = STATE_IDLE;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public int getState() {
        return mState;
    }

    /**
     * Plays url from its start; the listener hears its states.
     */
    public void play(String url, final VideoStateListener listener) {
        // The previous player, if any, is released first, so only one player exists at a time.
        release(true);
        mListener = listener;
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mState = STATE_PREPARED;
                // The listener is called before start so it can configure the player, for example
                // looping, before playback begins.
                listener.onPrepared(mp);
                mp.start();
                mState = STATE_PLAYING;
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listener.onRenderingStart();
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START) {
                    listener.onSeekRenderingStart();
                }
                // Every info event reaches listener.onInfo after the two rendering starts are
                // singled out. Its return value goes back to the player.
                return listener.onInfo(mp, what, extra);
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A looping player keeps STATE_PLAYING. The listener is told of the completion
                // either way.
                if (!mp.isLooping()) {
                    mState = STATE_COMPLETED;
                }
                listener.onCompletion();
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mState = STATE_ERROR;
                return listener.onError(what, extra);
            }
        });
        try {
            mMediaPlayer.setDataSource(url);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.prepareAsync();
            mState = STATE_PREPARING;
        } catch (IOException e) {
            TLog.e(TAG, "play %s: %s", url, e);
            mState = STATE_ERROR;
            // A data-source failure is reported with what 1 and extra 0, through the same
            // listener.onError used for player errors.
            listener.onError(1, 0);
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
        }
    }

    public void resume() {
        if (mMediaPlayer != null && mState == STATE_PAUSED) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
        }
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * Where the video has played to, 0 to 1 (0 while its length is not known).
     */
    public float getProgress() {
        // Returns 0 with no player or an unknown duration, which also avoids dividing by zero.
        if (mMediaPlayer == null || mMediaPlayer.getDuration() <= 0) {
            return 0;
        }
        // For example 15000 ms into a 60000 ms video gives 0.25. The result is capped at 1 in case
        // the position runs past the duration.
        return Math.min(1f, (float) mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration());
    }

    /**
     * Stops and lets go of the player; clearTargetState also forgets the listener.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The state resets even with no player, so a failed play also returns to STATE_IDLE.
        mState = STATE_IDLE;
        // With false, the listener survives and can still hear of surface destruction.
        if (clearTargetState) {
            mListener = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept so a player created later can draw onto this texture.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface = null;
        if (mListener != null) {
            mListener.onSurfaceDestroyed();
        }
        // Returning true lets the TextureView release the SurfaceTexture once the player has been
        // detached from it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
