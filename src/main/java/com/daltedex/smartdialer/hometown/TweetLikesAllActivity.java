/*
 * Shows the likes on one tweet, whose id comes from the launching intent, by swapping loading,
 * error, no-data and list fragments into one container. fetchData builds the request and calls
 * NetHandler on an io thread, then checks the result code, unwraps the result and updates the page
 * on the main thread. changeToPage records the current PageState before each swap. onResume
 * reloads when that state is null or Error, and onNext uses it to choose between rebinding the
 * shown list fragment and building a new one. Every request subscription goes into one
 * CompositeSubscription, which onDestroy clears.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.fragments.TweetLikesAllFragment;
import com.daltedex.smartdialer.hometown.interfaces.IRefreshDataHook;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.pages.PageState;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorMiddleFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetLikesAllResult;
import com.daltedex.smartdialer.retrofit.model.hometown.param.TweetLikesAllParam;
import com.daltedex.smartdialer.retrofit.model.hometown.response.TweetLikesAllResponse;
import com.daltedex.smartdialer.touchlife.util.AppUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listens for taps on the title and back views, and passes itself to the error page as its
 * RetryListener and to the list fragment when creating it.
 */
public class TweetLikesAllActivity extends TPBaseAppCompatActivity implements View.OnClickListener, IRefreshDataHook, RetryListener {


    /**
     * Intent extra key that start writes and onCreate reads.
     */
    private static final String EXTRA_TWEET_ID = "extra_tweet_id";
    private String mTweetId;
    private TweetLikesAllFragment mTweetLikesAllFragment;
    private PageState mPageState;
    private ScrollListener mScrollListener;
    /**
     * Created with the activity, so fetchData can add to it as early as onCreate.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public static final String TAG = PersonalTweetActivity.class.getSimpleName();


    /**
     * Contexts other than an Activity, such as an application context or a service, get
     * FLAG_ACTIVITY_NEW_TASK so startActivity is accepted.
     */
    public static void start(Context context, String tweetId) {
        Intent starter = new Intent(context, TweetLikesAllActivity.class);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The id may be null or empty; onCreate then shows the error page instead of loading.
        starter.putExtra(EXTRA_TWEET_ID, tweetId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenvafen.matrix_battery.R.layout.activity_likes_all);

        ImageView backView = findViewById(com.zenvafen.matrix_battery.R.id.act_likes_all_back);
        View titleView = findViewById(com.zenvafen.matrix_battery.R.id.act_likes_all_title);

        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);

        mTweetId = getIntent().getStringExtra(EXTRA_TWEET_ID);
        TLog.i(TAG, "onCreate mTweetId=[%s]", mTweetId);
        if (TextUtils.isEmpty(mTweetId)) {
            TLog.e(TAG, "fetchData mUserId is null");

            // With no id the page state becomes Error. onResume also requires a non-empty id, so
            // it does not try to load in this case.
            changeToPage(PageState.Error, ErrorMiddleFragment.newInstance(PersonalTweetActivity.class.getSimpleName(), this));
        } else {
            fetchData(true);
        }
    }

    private void fetchData(final boolean isFirstFetch) {
        // on the calling (main) thread, so onResume already sees the loading page
        if (isFirstFetch) {
            changeToPage(PageState.Loading, LoadingFragment.newInstance(PersonalTweetActivity.class.getSimpleName()));
        }
        // defer puts off building the param and calling NetHandler until subscription, and the
        // subscribeOn(io) further down runs that work on an io thread. The observeOn(main) makes
        // the maps, the filter and the subscriber below run on the main thread, where fragments
        // can be swapped.
        Subscription subscription = Observable.defer(new Func0<Observable<TweetLikesAllResponse>>() {
            @Override
            public Observable<TweetLikesAllResponse> call() {
                TweetLikesAllParam tweetLikesAllParam = new TweetLikesAllParam();

                tweetLikesAllParam.likedId = null;


                // mTweetId is read when the request is built, on the io thread, not when fetchData
                // is called.
                tweetLikesAllParam.tweetId = mTweetId;
                TLog.i(TAG, "fetchData tweetLikesAllParam=[%s]", tweetLikesAllParam);
                return NetHandler.getInst().fetchTweetLikesAll(tweetLikesAllParam);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<TweetLikesAllResponse, TweetLikesAllResponse>() {
            @Override
            public TweetLikesAllResponse call(TweetLikesAllResponse tweetLikesAllResponse) {
                // A failure code (5001: the tweet is gone) shows the error page but still passes
                // the response on. The filter below then drops it, so onNext never replaces that
                // error page.
                if (tweetLikesAllResponse.resultCode != NetHandler.RESULT_OK) {
                    changeToPage(PageState.Error, ErrorMiddleFragment.newInstance(TweetLikesAllActivity.class.getSimpleName(), TweetLikesAllActivity.this));
                }
                return tweetLikesAllResponse;
            }
        })
                .filter(new Func1<TweetLikesAllResponse, Boolean>() {
                    @Override
                    public Boolean call(TweetLikesAllResponse tweetLikesAllResponse) {
                        // Only code 2000 reaches onNext, which shows the no-data page for a null
                        // result. Failures have had their error page put up above.
                        return tweetLikesAllResponse != null
                                && tweetLikesAllResponse.resultCode == NetHandler.RESULT_OK;
                    }
                })
                .map(new Func1<TweetLikesAllResponse, TweetLikesAllResult>() {
                    @Override
                    public TweetLikesAllResult call(TweetLikesAllResponse tweetLikesAllResponse) {
                        // The result can be null here; onNext turns that case into the no-data
                        // page.
                        return tweetLikesAllResponse.result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TweetLikesAllResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.i(TAG, "fetchData onError e=[%s]", e);
                        TLog.printStackTrace(e);
                        // Any exception from the request or the steps above ends here. The page
                        // state becomes Error, so the next onResume tries again.
                        changeToPage(PageState.Error, ErrorMiddleFragment.newInstance(TweetLikesAllActivity.class.getSimpleName(), TweetLikesAllActivity.this));
                    }

                    @Override
                    public void onNext(TweetLikesAllResult tweetLikesAllResult) {
                        TLog.i(TAG, "fetchData onNext tweetLikesAllResult is [%s]", tweetLikesAllResult);
                        if (tweetLikesAllResult == null) {
                            changeToPage(PageState.NoData, NoDataFragment.newInstance(TweetLikesAllActivity.class.getSimpleName()));
                        } else {
                            // Rebinds in place only while the list fragment is the page being
                            // shown. On a refresh the state stays Normal, so the same fragment
                            // gets the new result. After an error or no-data page, a new fragment
                            // is built and swapped in.
                            if (mTweetLikesAllFragment != null
                                    && mPageState == PageState.Normal
                                    && mTweetLikesAllFragment.isAdded()) {
                                mTweetLikesAllFragment.bindData(tweetLikesAllResult, true);
                            } else {
                                mTweetLikesAllFragment = TweetLikesAllFragment.newInstance(tweetLikesAllResult, TweetLikesAllActivity.this, mTweetId);
                                changeToPage(PageState.Normal, mTweetLikesAllFragment);
                                // The list fragment also serves as the ScrollListener that a fast
                                // tap on the title scrolls to the top.
                                setScrollListener(mTweetLikesAllFragment);
                            }
                        }
                    }
                });

        mSubscriptions.add(subscription);
    }

    private void changeToPage(PageState pageState, BaseFragment fragment) {
        // The state is stored before the swap, and both onResume and onNext read it.
        mPageState = pageState;
        FragmentUtil.replaceFragment(getSupportFragmentManager(), com.zenvafen.matrix_battery.R.id.act_likes_all_container, fragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.zenvafen.matrix_battery.R.id.act_likes_all_title) {
            // a quick repeated tap on the bar scrolls the list back to the top
            if (AppUtils.isFastClick(600L)) {
                if (mScrollListener != null) {
                    mScrollListener.scrollToTop();
                }
            }
        } else if (id == com.zenvafen.matrix_battery.R.id.act_likes_all_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads when nothing has been shown yet or the last page was an error, so returning to the
        // page retries a failed load; without a tweet id there is nothing to load.
        if (!TextUtils.isEmpty(mTweetId) && (mPageState == null || mPageState == PageState.Error)) {
            TLog.i(TAG, "onResume : first load");
            fetchData(true);
        }
    }

    @Override
    public void retry() {
        // Unlike refresh, this puts the loading page up again before requesting.
        fetchData(true);
    }

    @Override
    public void refresh() {
        TLog.i(TAG, "notifyRefresh : mTweetLikesAllFragment=[%s]", mTweetLikesAllFragment);
        // Does nothing until a list fragment exists. fetchData(false) skips the loading page, so
        // the list stays visible and onNext rebinds into it while the state is still Normal.
        if (mTweetLikesAllFragment != null) {
            mTweetLikesAllFragment.refresh();
            fetchData(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() unsubscribes any pending request, so no callback swaps fragments after the
        // activity is destroyed.
        mSubscriptions.clear();
    }

    private void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }
}
