/*
 * Plays one local video in a full-screen activity. start packs the path, source code and cover
 * path into the intent. onCreate shows the cover, wires back and tap-to-toggle, and starts
 * playback with a listener that hides the cover at the first frame, shows it when the surface
 * goes, and turns on looping once prepared. The activity lifecycle then pauses, resumes and
 * finally releases the player.
 */
package com.daltedex.smartdialer.voiceavtor.entrance.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.hometown.views.ijkplayer.IjkVideoView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.VideoStateListener;
import com.zenvafen.matrix_battery.R;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one video full screen, over and over, with its cover shown until the video draws; a tap
 * pauses or plays on.
 */
public class VideoPlayerActivity extends TPBaseActivity {
    private static final String TAG = "VideoPlayerActivity";
    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_COVER = "extra_cover";

    private IjkVideoView mVideoView;

    /**
     * @param from the page that opened it
     */
    public static void start(Context context, String path, int from, String cover) {
        Intent intent = new Intent(context, VideoPlayerActivity.class)
                .putExtra(EXTRA_PATH, path).putExtra(EXTRA_FROM, from).putExtra(EXTRA_COVER, cover);
        // Starting an activity from a context that is not an Activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses to start it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // The source code defaults to 0 when missing and is only logged.
        TLog.i(TAG, "play %s from %d", getIntent().getStringExtra(EXTRA_PATH), getIntent().getIntExtra(EXTRA_FROM, 0));
        final ImageView cover = (ImageView) findViewById(R.id.video_player_cover);
        String coverPath = getIntent().getStringExtra(EXTRA_COVER);
        // The cover path is read as a local file; with no cover extra, the view keeps whatever the
        // layout gives it.
        if (coverPath != null) {
            Glide.with(this).load(new File(coverPath)).into(cover);
        }
        findViewById(R.id.video_player_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVideoView = (IjkVideoView) findViewById(R.id.video_player_view);
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than playing, paused or otherwise, leads to resume.
                if (mVideoView.getState() == IjkVideoView.STATE_PLAYING) {
                    mVideoView.pause();
                } else {
                    mVideoView.resume();
                }
            }
        });
        mVideoView.play(getIntent().getStringExtra(EXTRA_PATH), new VideoStateListener() {
            @Override
            public void onRenderingStart() {
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onSurfaceDestroyed() {
                // The cover comes back when the surface is destroyed, so the screen shows the
                // cover rather than an empty frame.
                cover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Looping is set once the player is prepared, so the video restarts at its end
                // without any action in onCompletion.
                iMediaPlayer.setLooping(true);
            }

            @Override
            public void onSeekRenderingStart() {
            }

            @Override
            public boolean onError(int what, int extra) {
                return false;
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity: it stops when the activity is no longer in front and
        // continues in onResume, which also runs right after onCreate.
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the activity ends, so no playback outlives the screen.
        mVideoView.release(true);
    }
}
