/*
 * Shows a hometown tweet message list in a single fragment container, switching between loading,
 * error and list pages. onCreate records a start time, wires the back button, starts fetchData and
 * then calls clearTweetNotifyMessage on TweetNotifyActionManager. fetchData puts the loading page
 * up on the calling thread, fetches the list on an io thread and handles the reply on the main
 * thread. A failed or empty reply brings up an error page whose retry calls fetchData again.
 * onResume and onPause mark each visible stretch, and its length in whole seconds goes to
 * StatRecorder.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.fragments.TweetMessageFragment;
import com.daltedex.smartdialer.hometown.handler.TweetNotifyActionManager;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.pages.PageState;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.response.HometownTweetMessageResponse;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TweetMessageActivity extends TPBaseAppCompatActivity implements RetryListener {

    /**
     * Holds only the latest fetch, which onDestroy unsubscribes if it is still running.
     */
    private Subscription mSubscription;
    /**
     * Set by changeToPage; onNext reads it to decide whether to rebind the existing fragment.
     */
    private PageState mPageState;
    private TweetMessageFragment mTweetMessageFragment;
    /**
     * Holds a System.currentTimeMillis() value.
     */
    private long mStartMillis;

    public static final String TAG = "TweetMessageActivity";

    public static void start(Context context) {
        Intent starter = new Intent(context, TweetMessageActivity.class);
        // NEW_TASK is added for every context that is not an Activity (a service too), as in
        // the other start methods.
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenvafen.matrix_battery.R.layout.activity_tweet_message);
        mStartMillis = System.currentTimeMillis();
        initView();
        fetchData();
        TweetNotifyActionManager.getInstance().clearTweetNotifyMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStartMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // records how many seconds the page was visible
        long endMillis = System.currentTimeMillis();
        // Integer division truncates: 2500 ms gives 2, and anything under 1000 ms gives 0, which
        // the check below skips, so visits shorter than a second are not recorded.
        int duration = (int) ((endMillis - mStartMillis) / 1000);
        if (duration > 0) {
            HashMap<String, Object> value = new HashMap<>();
            value.put("second", duration);
            value.put("page_name", TweetMessageActivity.class.getSimpleName());
            // The event goes under "path_message" with the seconds and the page name.
            StatRecorder.record("path_message", value);
        }
    }

    private void initView() {
        View iconBack = findViewById(com.zenvafen.matrix_battery.R.id.btn_back);
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void fetchData() {
        TLog.i(TAG, "fetchData start");
        // The loading page and the pages below are put up on the main thread; only the request
        // runs on the io scheduler.
        mSubscription = Observable.just("")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // No subscribeOn is set, so this step runs on the thread that subscribes,
                        // the main thread when called from onCreate or retry.
                        changeToPage(PageState.Loading, LoadingFragment.newInstance(TweetMessageActivity.class.getSimpleName()));
                        return "";
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<HometownTweetMessageResponse>>() {
                    @Override
                    public Observable<HometownTweetMessageResponse> call(String s) {
                        return NetHandler.getInst().fetchMessageList("");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<HometownTweetMessageResponse, Boolean>() {
                    @Override
                    public Boolean call(HometownTweetMessageResponse hometownTweetMessageResponse) {
                        TLog.i(TAG, "fetchData hometownTweetMessageResponse = [%s]", hometownTweetMessageResponse);
                        // A reply passes only with a non-null response, the RESULT_OK code and a
                        // non-null result. Any other reply puts up the error page here and is
                        // dropped, so onNext can use result without a null check.
                        boolean isSuccess = hometownTweetMessageResponse != null
                                && hometownTweetMessageResponse.resultCode == NetHandler.RESULT_OK
                                && hometownTweetMessageResponse.result != null;
                        if (!isSuccess) {
                            changeToPage(PageState.Error, ErrorFragment.newInstance(TweetMessageActivity.class.getSimpleName(), TweetMessageActivity.this));
                        }
                        return isSuccess;
                    }
                })
                .subscribe(new Subscriber<HometownTweetMessageResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "fetchData e = [%s]", e);
                        // Network or mapping exceptions skip the filter and show the same error
                        // page.
                        changeToPage(PageState.Error, ErrorFragment.newInstance(TweetMessageActivity.class.getSimpleName(), TweetMessageActivity.this));
                    }

                    @Override
                    public void onNext(HometownTweetMessageResponse hometownTweetMessageResponse) {
                        TLog.i(TAG, "fetchData hometownTweetMessageResponse = [%s]", hometownTweetMessageResponse);
                        // Rebinds only while the list fragment is the page being shown; otherwise
                        // a new fragment is built from the whole result and swapped in.
                        if (mTweetMessageFragment != null
                                && mPageState == PageState.Normal
                                && mTweetMessageFragment.isAdded()) {
                            // Rebinding passes just the bean list, while a new fragment receives
                            // the full result object.
                            mTweetMessageFragment.bind(hometownTweetMessageResponse.result.hometownTweetMessageBeanList, true);
                        } else {
                            mTweetMessageFragment = TweetMessageFragment.newInstance(
                                    hometownTweetMessageResponse.result,
                                    TweetMessageActivity.this,
                                    TweetMessageActivity.class.getSimpleName());
                            changeToPage(PageState.Normal, mTweetMessageFragment);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery after destroy, so no callback replaces fragments on a dead activity.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    private void changeToPage(PageState pageState, BaseFragment fragment) {
        mPageState = pageState;
        // The state is stored before the swap, so onNext sees which page is up.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), com.zenvafen.matrix_battery.R.id.act_frag_container, fragment);
    }

    @Override
    public void retry() {
        // Each retry replaces mSubscription with the new fetch.
        fetchData();
    }
}
