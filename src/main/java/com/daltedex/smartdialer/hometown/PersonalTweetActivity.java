/*
 * Lists one user's tweets, the host user's by default, from NetHandler.fetchUserTweets into a
 * HometownTweetDetailAdapter, and toggles an empty view on each result. The page counts as the
 * user's own only when logged in and the ids match; then it shows the publish button and asks
 * HometownRewardPresenter for task-center data, which the adapter adds on top as a header row.
 * Registered with TweetManager from create to destroy, it reloads the whole list on any tweet
 * action or new publish, and passes resume, pause and destroy on to the adapter for that header
 * card.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.adapter.HometownTweetDetailAdapter;
import com.daltedex.smartdialer.hometown.contract.HometownRewardContract;
import com.daltedex.smartdialer.hometown.handler.TweetManager;
import com.daltedex.smartdialer.hometown.interfaces.ITweetActionListener;
import com.daltedex.smartdialer.hometown.presenter.HometownRewardPresenter;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetListResult;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownRewardStatusBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.zenvafen.matrix_battery.R;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A user's tweets, latest first, from the server; a tweet opens its detail. On the signed-in
 * user's own page there is a publish button and the task-center entrance card, and the list
 * follows tweets published or deleted meanwhile.
 */
public class PersonalTweetActivity extends TPBaseAppCompatActivity implements ITweetActionListener,
        HometownRewardContract.IHometownRewardView {
    private static final String EXTRA_USER_ID = "extra_user_id";
    private String mUserId;
    private HometownTweetDetailAdapter mAdapter;
    private View mEmpty;
    private Subscription mLoading;

    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, PersonalTweetActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_tweet);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        // An empty or missing id means the host user's own page.
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = ContactManager.getInst().getHostUserId();
        }
        // When logged out the page is never treated as the user's own, even if the ids match.
        boolean own = LoginUtil.isLogged() && TextUtils.equals(mUserId, ContactManager.getInst().getHostUserId());
        findViewById(R.id.personal_tweet_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View publish = findViewById(R.id.personal_tweet_publish);
        publish.setVisibility(own ? View.VISIBLE : View.GONE);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts publishing with both arguments null.
                PublishTweetActivity.start(v.getContext(), null, null);
            }
        });
        mEmpty = findViewById(R.id.personal_tweet_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.personal_tweet_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HometownTweetDetailAdapter();
        list.setAdapter(mAdapter);
        // Registered before the first load and unregistered only in onDestroy, so changes made on
        // other screens while this one is stopped still cause reloads.
        TweetManager.getInstance().registerTweetActionListener(this);
        if (own) {
            new HometownRewardPresenter(this).fetchTaskCenterExtraInfo();
        }
        loadTweets();
    }

    private void loadTweets() {
        // A load still running is cancelled first, so an older response cannot overwrite a newer
        // one when actions come in quick succession.
        if (mLoading != null) {
            mLoading.unsubscribe();
        }
        mLoading = NetHandler.getInst().fetchUserTweets(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        // On failure the current list is kept; the empty view shows only when the
                        // adapter has no rows, and a task-center header alone already counts as
                        // one row.
                        mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onNext(TweetListResult result) {
                        mAdapter.setData(result.tweets);
                        // A null or empty list shows the empty view; the adapter's setData treats
                        // null as an empty list.
                        mEmpty.setVisibility(result.tweets == null || result.tweets.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the adapter's task-center card can follow the screen's lifecycle.
        mAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.onDestroy();
        TweetManager.getInstance().unRegisterTweetActionListener(this);
        if (mLoading != null) {
            mLoading.unsubscribe();
        }
    }

    @Override
    public void onTweetActionChanged(int actionType, TweetModel tweetModel) {
        // Any action type leads to a full reload rather than an update in place.
        loadTweets();
    }

    @Override
    public void onNewTweetPublish() {
        loadTweets();
    }

    @Override
    public void onTaskCenterExtraInfoResult(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {
        mAdapter.setTaskCenterInfo(taskCenterExtraInfoResult);
    }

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
