/*
 * Shows tweet videos as full-screen pages in a vertically snapping RecyclerView. The pages come
 * either from the single tweet passed to start() or from the list NetHandler fetches. One
 * FancyBrowserPlayerView serves every page: when scrolling settles, or after data is set,
 * playInFront() finds the front page and has its FancyBrowserPlaceView take the player, the tweet,
 * the read-status presenter and the source type. In the task-center mode a HometownRewardPresenter
 * fills the entrance view, and while resumed the screen is registered with TaskCenterManage to pop
 * barrages. The player is paused on pause and released on destroy, where the load is also
 * unsubscribed.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.adapter.FancyBrowserVideoAdapter;
import com.daltedex.smartdialer.hometown.contract.HometownRewardContract;
import com.daltedex.smartdialer.hometown.event.TaskCenterEvent;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.interfaces.ITaskCenterBarrageListener;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.presenter.HometownRewardPresenter;
import com.daltedex.smartdialer.hometown.presenter.VideoReadStatusPresenter;
import com.daltedex.smartdialer.hometown.views.FancyBrowserPlaceView;
import com.daltedex.smartdialer.hometown.views.FancyBrowserPlayerView;
import com.daltedex.smartdialer.hometown.views.TaskBarrageView;
import com.daltedex.smartdialer.hometown.views.TaskCenterEntranceView;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetListResult;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownRewardStatusBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;
import com.daltedex.smartdialer.tools.RxBus;
import com.zenvafen.matrix_battery.R;

import java.util.Collections;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Videos full screen, one a page: the given tweet's video, or (with none given) the hometown's
 * videos from the server. One player moves into the page in front. Opened from the task center
 * (source 7), it also shows the task-center entrance and its reward barrages over the videos.
 */
public class FancyBrowserVideoActivity extends TPBaseAppCompatActivity implements HometownRewardContract.IHometownRewardView,
        ITaskCenterBarrageListener {
    /**
     * Intent extra keys. The tweet is read back with getSerializableExtra and cast to TweetModel.
     */
    private static final String EXTRA_TWEET = "extra_tweet";
    private static final String EXTRA_SOURCE_TYPE = "extra_source_type";

    private RecyclerView mList;
    private LinearLayoutManager mLayoutManager;
    private FancyBrowserVideoAdapter mAdapter;
    /**
     * The one player shared by all pages; playInFront hands it to whichever page is in front
     * instead of each page owning one.
     */
    private FancyBrowserPlayerView mPlayer;
    private final VideoReadStatusPresenter mReadStatusPresenter = new VideoReadStatusPresenter();
    private TaskCenterEntranceView mTaskEntrance;
    private TaskBarrageView mBarrageView;
    private int mSourceType;
    /**
     * Adapter position the player was last bound to, NO_POSITION until the first bind; playInFront
     * compares against it so a settle on the page already playing does nothing.
     */
    private int mPlayingPosition = RecyclerView.NO_POSITION;
    /**
     * The pending network load, kept so onDestroy can unsubscribe it; it stays null when a tweet
     * was passed in.
     */
    private Subscription mLoading;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context, since Android requires a new
     * task to start an activity from outside an activity.
     */
    public static void start(Context context, TweetModel tweetModel, int sourceType) {
        Intent intent = new Intent(context, FancyBrowserVideoActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TWEET, tweetModel);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fancy_browser_video);
        // Without the extra the source type falls back to SourceType.TWEET_DETAIL; the value
        // drives looping, the task-center UI and what bindPlayer receives.
        mSourceType = getIntent().getIntExtra(EXTRA_SOURCE_TYPE, SourceType.TWEET_DETAIL);
        findViewById(R.id.fancy_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTaskEntrance = (TaskCenterEntranceView) findViewById(R.id.fancy_video_task_entrance);
        mBarrageView = (TaskBarrageView) findViewById(R.id.fancy_video_barrage);
        // Only the task-center source shows the entrance and asks the presenter for its data; the
        // answer arrives in onTaskCenterExtraInfoResult.
        boolean fromTasks = mSourceType == SourceType.TASK_CENTER;
        mTaskEntrance.setVisibility(fromTasks ? View.VISIBLE : View.GONE);
        if (fromTasks) {
            new HometownRewardPresenter(this).fetchTaskCenterExtraInfo();
        }

        mPlayer = new FancyBrowserPlayerView(this);
        // Looping is on for source types that SourceType.isNotSequencePlaybackType accepts; all
        // others get setLooping(false).
        mPlayer.setLooping(SourceType.isNotSequencePlaybackType(mSourceType));
        mList = (RecyclerView) findViewById(R.id.fancy_video_list);
        mLayoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(mLayoutManager);
        // The snap helper settles each fling on exactly one page, and with full-size items this
        // makes the first completely visible item the page in front.
        new PagerSnapHelper().attachToRecyclerView(mList);
        mAdapter = new FancyBrowserVideoAdapter();
        mList.setAdapter(mAdapter);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acting only at SCROLL_STATE_IDLE waits for the snap to finish, so pages that
                // merely scroll past never receive the player.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playInFront();
                }
            }
        });

        // A passed tweet is shown alone and no network load is started.
        TweetModel tweet = (TweetModel) getIntent().getSerializableExtra(EXTRA_TWEET);
        if (tweet != null) {
            show(Collections.singletonList(tweet));
        } else {
            loadVideos();
        }
    }

    private void loadVideos() {
        mLoading = NetHandler.getInst().fetchVideoTweets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        // On failure the list keeps its old content (empty on the first load) and
                        // only a toast is shown; nothing retries automatically.
                        ToastUtil.showMessage(FancyBrowserVideoActivity.this, "视频加载失败，请重试");
                    }

                    @Override
                    public void onNext(TweetListResult result) {
                        show(result.tweets);
                    }
                });
    }

    private void show(java.util.List<TweetModel> videos) {
        mAdapter.setData(videos);
        // post() runs playInFront after the RecyclerView has laid out the new items; called at
        // once, no item would be visible yet and no view holder would exist.
        mList.post(new Runnable() {
            @Override
            public void run() {
                playInFront();
            }
        });
    }

    /**
     * The player moves into the page in front and plays its video.
     */
    private void playInFront() {
        // Prefers the fully visible page; mid-scroll none may be fully visible, e.g. pages 3 and 4
        // each half on screen give NO_POSITION, so it falls back to the first partly visible one,
        // 3.
        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = mLayoutManager.findFirstVisibleItemPosition();
        }
        if (position == RecyclerView.NO_POSITION || position == mPlayingPosition) {
            return;
        }
        // The holder is null when the position is not laid out yet; mPlayingPosition stays
        // unchanged then, so a later call can still bind.
        RecyclerView.ViewHolder holder = mList.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        // Recorded before binding so that further settles on this same page return early.
        mPlayingPosition = position;
        // The cast holds because the adapter only ever creates PlaceHolder.
        FancyBrowserPlaceView place = ((FancyBrowserVideoAdapter.PlaceHolder) holder).mPlace;
        place.bindPlayer(mAdapter.getItem(position), mPlayer, mReadStatusPresenter, mSourceType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the task-center source starts barrages, registers for them and posts a
        // TaskCenterEvent on RxBus, and it does so on every resume.
        if (mSourceType == SourceType.TASK_CENTER) {
            mTaskEntrance.startBarrages();
            TaskCenterManage.getInstance().registerBarrageListener(this);
            RxBus.getIns().post(new TaskCenterEvent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These run whatever the source type, mirroring the task-center-only start in onResume.
        mPlayer.pause();
        mTaskEntrance.stopBarrages();
        TaskCenterManage.getInstance().unRegisterBarrageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player is released once, here; unsubscribing the load keeps a late result
        // from calling show() on a destroyed screen.
        mPlayer.release();
        if (mLoading != null) {
            mLoading.unsubscribe();
        }
    }

    @Override
    public void onTaskCenterBarrage(String barrage) {
        // Called by TaskCenterManage while this screen is registered, that is between onResume and
        // onPause.
        mBarrageView.popBarrage(barrage);
    }

    @Override
    public void onTaskCenterExtraInfoResult(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {
        // Answer to the fetch started in onCreate for the task-center source.
        mTaskEntrance.bind(taskCenterExtraInfoResult);
    }

    /**
     * The remaining reward-view callbacks are not used by this screen and do nothing.
     */
    @Override
    public void onApplyHometownAwardResult(HometownReceiveRewardBean hometownReceiveRewardBean) {
    }

    @Override
    public void onHometownAwardStatusResult(HometownRewardStatusBean hometownRewardStatusBean) {
    }

    @Override
    public void onUnableReceiveAward(String message) {
    }
}
