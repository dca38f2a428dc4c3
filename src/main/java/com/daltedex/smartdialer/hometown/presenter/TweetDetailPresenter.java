/*
 * Drives the detail page's comments and video through one CompositeSubscription. load requests a
 * page on an io thread and binds it on the main thread, and flags page 0 from loadComments as a
 * fresh load; controlVideo adds a bus subscription. unSubscribe cancels all of them at once.
 * Because it clears the composite rather than unsubscribing it, the presenter keeps working
 * afterward.
 */
package com.daltedex.smartdialer.hometown.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.contract.TweetDetailContract;
import com.daltedex.smartdialer.hometown.event.PlayerStartEvent;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.tools.RxBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads a tweet's comments page by page for the detail page, and passes on the requests to stop
 * its video.
 */
public class TweetDetailPresenter {
    private static final String TAG = "TweetDetailPresenter";
    private final TweetDetailContract.ITweetDetailView mView;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public TweetDetailPresenter(TweetDetailContract.ITweetDetailView view) {
        mView = view;
    }

    /**
     * Loads page (from 0) and binds it after those shown.
     */
    public void loadMoreData(String tweetId, int page) {
        // Passes false so the view appends; page numbering is up to the caller, as this presenter
        // keeps no page count.
        load(tweetId, page, false);
    }

    /**
     * Loads the comments again from the first page.
     *
     * @param reason why, for the log (may be null)
     */
    public void loadComments(String tweetId, String reason) {
        TLog.i(TAG, "loadComments tweetId=[%s], reason=[%s]", tweetId, reason);
        // Always loads page 0 with isFirstFetch true, so the view replaces what it shows.
        load(tweetId, 0, true);
    }

    /**
     * Each call adds its subscription to the composite; overlapping loads are not cancelled, so
     * their results reach the view in the order they arrive.
     */
    private void load(String tweetId, int page, final boolean isFirstFetch) {
        mSubscriptions.add(NetHandler.getInst().fetchTweetComments(tweetId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetCommentResultBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // the comments shown stay as they are
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(TweetCommentResultBean result) {
                        mView.bindCommentData(result, isFirstFetch);
                    }
                }));
    }

    /**
     * From now on, a PlayerStartEvent on the app's bus pauses (true) the page's video.
     */
    public void controlVideo() {
        // Each call adds one more subscription, so calling it twice sends every event to the view
        // twice.
        mSubscriptions.add(RxBus.getIns().toObservable(PlayerStartEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerStartEvent>() {
                    @Override
                    public void call(PlayerStartEvent event) {
                        mView.controlVideo(event.isStop);
                    }
                }));
    }

    public void unSubscribe() {
        // Cancels pending loads and the bus subscription; results of cancelled loads never reach
        // the view.
        mSubscriptions.clear();
    }
}
