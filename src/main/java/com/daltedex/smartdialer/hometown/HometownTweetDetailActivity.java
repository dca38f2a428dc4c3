/*
 * Loads one tweet's detail and page 0 of its comments together, zipped into a
 * TweetDetailAndCommentWrapper. It swaps the container between loading, error and detail
 * fragments. The error page calls retry(), which shows loading again, while the detail fragment's
 * refresh() reloads without it. Every touch is first handed to the registered MyTouchListeners and
 * then dispatched normally. All loads sit in one CompositeSubscription that is cleared on destroy.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.fragments.TweetDetailFragment;
import com.daltedex.smartdialer.hometown.interfaces.IRefreshDataHook;
import com.daltedex.smartdialer.hometown.module.TweetDetailAndCommentWrapper;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.zenvafen.matrix_battery.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A tweet's detail screen: loads the tweet with the first page of its comments from the server and
 * shows them in a TweetDetailFragment; hands every touch to the listeners the fragment registers.
 */
public class HometownTweetDetailActivity extends TPBaseAppCompatActivity implements IRefreshDataHook, RetryListener {
    private static final String EXTRA_TWEET_ID = "extra_tweet_id";
    private static final String EXTRA_SOURCE_TYPE = "extra_source_type";

    /**
     * CopyOnWriteArrayList lets a listener register or unregister from inside onTouchEvent while
     * the loop runs, without a ConcurrentModificationException; the loop sees the list as it was
     * when it began.
     */
    private final List<MyTouchListener> mTouchListeners = new CopyOnWriteArrayList<>();
    /**
     * Every fetchData adds its subscription here so onDestroy can cancel them all at once.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private String mTweetId;
    private int mSourceType;

    /**
     * Told every touch on the screen before it is dispatched.
     */
    public interface MyTouchListener {
        void onTouchEvent(MotionEvent event);
    }

    public static void start(Context context, String tweetId, int sourceType) {
        Intent intent = new Intent(context, HometownTweetDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TWEET_ID, tweetId);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_detail);
        findViewById(R.id.act_tweet_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTweetId = getIntent().getStringExtra(EXTRA_TWEET_ID);
        // A missing source type defaults to 0 and is only passed on to TweetDetailFragment.
        mSourceType = getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 0);
        fetchData(true);
    }

    private void fetchData(boolean showLoading) {
        if (showLoading) {
            // refresh() passes false, so the current detail stays on screen while it reloads.
            changeToPage(LoadingFragment.newInstance(TAG));
        }
        // zip emits only once both the detail and comment page 0 have arrived; if either fails,
        // the whole load goes to onError and the error page replaces whatever was shown, even on a
        // quiet refresh.
        mSubscriptions.add(Observable.zip(NetHandler.getInst().fetchTweetDetail(mTweetId),
                NetHandler.getInst().fetchTweetComments(mTweetId, 0),
                new Func2<HometownTweetDetailResult, TweetCommentResultBean, TweetDetailAndCommentWrapper>() {
                    @Override
                    public TweetDetailAndCommentWrapper call(HometownTweetDetailResult detail, TweetCommentResultBean comments) {
                        TweetDetailAndCommentWrapper wrapper = new TweetDetailAndCommentWrapper();
                        wrapper.detailResult = detail;
                        wrapper.tweetCommentResult = comments;
                        return wrapper;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetDetailAndCommentWrapper>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "fetchData %s: %s", mTweetId, e);
                        changeToPage(ErrorFragment.newInstance(TAG, HometownTweetDetailActivity.this));
                    }

                    @Override
                    public void onNext(TweetDetailAndCommentWrapper wrapper) {
                        // Each success builds a new fragment that replaces the previous one and
                        // gets this activity as its refresh hook.
                        changeToPage(TweetDetailFragment.newInstance(wrapper, mTweetId, HometownTweetDetailActivity.this, mSourceType));
                    }
                }));
    }

    private void changeToPage(BaseFragment fragment) {
        // Always replaces the container's content, so only one of loading, error or detail is
        // shown at a time.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_tweet_detail_container, fragment);
    }

    @Override
    public void refresh() {
        fetchData(false);
    }

    @Override
    public void retry() {
        fetchData(true);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : mTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() unsubscribes pending loads so no fragment change is attempted after destroy.
        mSubscriptions.clear();
    }
}
