/*
 * A full-screen video item's player. bind supplies the tweet, listeners and read-status presenter,
 * and sizes the view to the first picture's aspect ratio. playVideo then starts an IjkVideoView on
 * the tweet's video URL. Playback callbacks hide or show the item's play icon through
 * IFancyPlayerStateSync, relay rendering and surface events to IVideoStateHook, and report the
 * tweet as read. While the video renders, a main-thread runnable pushes progress to
 * IVideoPlayProgressCallback every 500 ms. A tap replays, pauses or resumes depending on the
 * player state, and a centred overlay shows Play or Replay when the video is stopped.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.hometown.gsyPlayer.render.view.MultiplePlayView;
import com.daltedex.smartdialer.hometown.interfaces.IFancyPlayerStateSync;
import com.daltedex.smartdialer.hometown.interfaces.IVideoPlayProgressCallback;
import com.daltedex.smartdialer.hometown.interfaces.IVideoStateHook;
import com.daltedex.smartdialer.hometown.presenter.VideoReadStatusPresenter;
import com.daltedex.smartdialer.hometown.views.ijkplayer.IjkVideoView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.VideoStateListener;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The one player of the full-screen video screen, moved into the item on show: it plays the
 * item's video at the video's shape, tells the item its states and progress, reports the video
 * watched, and pauses, plays on or replays on a tap (its overlay shows which).
 */
public class FancyBrowserPlayerView extends FrameLayout implements View.OnClickListener {
    /**
     * Milliseconds between progress reports.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private final IjkVideoView mVideoView;
    private final MultiplePlayView mPlayView;
    /**
     * Bound to the main looper, so progress ticks run on the UI thread alongside the view calls
     * they make.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TweetModel mTweetModel;
    private IFancyPlayerStateSync mStateSync;
    private IVideoPlayProgressCallback mProgressCallback;
    private IVideoStateHook mStateHook;
    private VideoReadStatusPresenter mReadStatusPresenter;
    /**
     * Passed to the player in onPrepared. While it is true, the player loops and onCompletion
     * leaves the view as it is.
     */
    private boolean mLooping = true;
    /**
     * True only after a non-looping play has ended. playVideo resets it, and onClick reads it to
     * pick replay.
     */
    private boolean mCompleted;

    /**
     * Each run reports progress and re-posts itself, so ticks continue until removeCallbacks stops
     * them on completion, pause or release.
     */
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mProgressCallback != null) {
                mProgressCallback.onProgress(mVideoView.getProgress());
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public FancyBrowserPlayerView(Context context) {
        super(context);
        mVideoView = new IjkVideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayView = new MultiplePlayView(context);
        // A 40 dp square overlay centred on the video. It stays hidden until showOverlay.
        addView(mPlayView, new LayoutParams(DimentionUtil.dp2px(40), DimentionUtil.dp2px(40), Gravity.CENTER));
        mPlayView.setVisibility(GONE);
        setOnClickListener(this);
    }

    /**
     * The video this player plays next, and who hears of it.
     */
    public void bind(TweetModel tweetModel, IFancyPlayerStateSync stateSync, IVideoPlayProgressCallback progressCallback,
            IVideoStateHook stateHook, VideoReadStatusPresenter presenter, int sourceType) {
        mTweetModel = tweetModel;
        mStateSync = stateSync;
        mProgressCallback = progressCallback;
        mStateHook = stateHook;
        mReadStatusPresenter = presenter;
        // Requested because the measured height depends on the newly bound tweet's picture size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width comes from the parent. Height defaults to the same value, making a square when no
        // picture size is known.
        int height = width;
        if (mTweetModel != null && mTweetModel.tweet.picturesWidth != null && !mTweetModel.tweet.picturesWidth.isEmpty()
                && mTweetModel.tweet.picturesWidth.get(0) > 0) {
            // Integer arithmetic, for example width 1080 with a 720 × 1280 picture gives 1080 ×
            // 1280 / 720 = 1920.
            height = width * mTweetModel.tweet.picturesHeight.get(0) / mTweetModel.tweet.picturesWidth.get(0);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * bind must have run first. This method and its callbacks use the tweet, state sync, hook and
     * presenter without null checks.
     */
    public void playVideo() {
        mCompleted = false;
        mPlayView.setVisibility(GONE);
        mVideoView.play(mTweetModel.tweet.video.url, new VideoStateListener() {
            @Override
            public void onRenderingStart() {
                mStateSync.setPlayIconVisibility(GONE);
                mStateHook.onRenderingStart();
                mReadStatusPresenter.reportRead(mTweetModel.tweet.id);
                // Any running tick chain is removed before a new one is posted, so a second
                // rendering start does not double the report rate.
                mHandler.removeCallbacks(mProgressTick);
                mHandler.post(mProgressTick);
            }

            @Override
            public void onCompletion() {
                // A looping player also reaches this callback. Only a non-looping one is marked
                // completed and shows Replay.
                if (!mLooping) {
                    mCompleted = true;
                    mHandler.removeCallbacks(mProgressTick);
                    showOverlay(MultiplePlayView.MultiplePlayState.Replay);
                }
            }

            @Override
            public void onSurfaceDestroyed() {
                mStateHook.onSurfaceDestroyed();
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Looping is applied here because the player is created anew on every playVideo.
                // Calling setLooping before this point only stores the flag.
                iMediaPlayer.setLooping(mLooping);
            }

            @Override
            public void onSeekRenderingStart() {
            }

            @Override
            public boolean onError(int what, int extra) {
                showOverlay(MultiplePlayView.MultiplePlayState.Replay);
                // Returning true marks the error handled. onClick later sees STATE_ERROR and plays
                // again.
                return true;
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                return false;
            }
        });
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        // Stores the flag for the next prepare and applies it at once to a player that already
        // exists.
        mVideoView.setLooping(looping);
    }

    /**
     * Pauses the video (the screen left the front).
     */
    public void pause() {
        // Only a playing video is paused. Other states leave the overlay and ticks as they are.
        if (mVideoView.getState() == IjkVideoView.STATE_PLAYING) {
            mVideoView.pause();
            mHandler.removeCallbacks(mProgressTick);
            showOverlay(MultiplePlayView.MultiplePlayState.Play);
        }
    }

    public void release() {
        mHandler.removeCallbacks(mProgressTick);
        // Passing true also drops the surface-destroyed listener, so no hook call follows release.
        mVideoView.release(true);
    }

    private void showOverlay(MultiplePlayView.MultiplePlayState state) {
        mPlayView.setVisibility(VISIBLE);
        mPlayView.bind(state, "");
        // The state sync is checked here, unlike in the other callers, because this path may run
        // from the error callback.
        if (mStateSync != null) {
            mStateSync.setPlayIconVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mTweetModel == null) {
            return;
        }
        // Checked in this order: an ended or failed video plays again from the start, a playing
        // one pauses, and a paused one resumes. Preparing and idle states ignore the tap.
        if (mCompleted || mVideoView.getState() == IjkVideoView.STATE_ERROR) {
            playVideo();
        } else if (mVideoView.getState() == IjkVideoView.STATE_PLAYING) {
            pause();
        } else if (mVideoView.getState() == IjkVideoView.STATE_PAUSED) {
            mVideoView.resume();
            mPlayView.setVisibility(GONE);
            mStateSync.setPlayIconVisibility(GONE);
            mStateHook.onPlayResume();
            // pause already removed the tick, so this post starts a single chain again.
            mHandler.post(mProgressTick);
        }
    }
}
