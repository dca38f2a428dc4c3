package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (the library and its native decoder are not served): it
 * decodes and shows nothing, but goes through a player's states as a real one does. Preparing
 * answers on the main thread; the first start after preparing reports that rendering started;
 * the position runs with the clock while playing. It knows no duration (0), so it never completes.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRendered;
    private boolean mLooping;
    private boolean mReleased;
    private long mPosition;
    private long mStartedAt;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        mDataSource = path;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (mDataSource == null) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                    }
                    return;
                }
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!mPrepared || mReleased || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        // This is reported even when no surface was set and nothing is drawn, while ijkplayer
        // reports it when its first video frame is rendered.
        if (!mRendered) {
            mRendered = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mReleased && mOnInfoListener != null) {
                        mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
    }

    @Override
    public void release() {
        pause();
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
    }

    @Override
    public void setLooping(boolean looping) {
        // The flag is kept but changes nothing, since playback never ends here, while ijkplayer
        // starts again from the beginning when looping.
        mLooping = looping;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
