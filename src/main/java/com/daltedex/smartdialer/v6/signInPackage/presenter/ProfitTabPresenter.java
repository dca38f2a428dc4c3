/*
 * Runs the personal tab's server requests on the io scheduler and delivers each answer on the main
 * thread to the IProfitView. Every running request is held in one CompositeSubscription so
 * releaseSubscription can cancel them together. Balances go through the static
 * fetchAndKeepProperty, which stores them before any callback runs. A rewarded share report chains
 * into a fresh balance fetch, so the order is share report, view update, then balances.
 */
package com.daltedex.smartdialer.v6.signInPackage.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.v6.signInPackage.interfaces.IProfitView;
import com.daltedex.smartdialer.v6.signInPackage.model.ProfitHomeResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.PropertyResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.ShareRewardResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fetches the personal tab's data from the server and hands it to the view. The balances are kept
 * in the preferences the view reads (cash_account_balance, coin_account_balance).
 */
public class ProfitTabPresenter {
    private static final String TAG = "ProfitTabPresenter";
    private final IProfitView mView;
    /**
     * Cleared rather than unsubscribed in releaseSubscription, so the presenter can still start
     * requests afterwards.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Held separately so a newer balance fetch can remove the older one from the composite.
     */
    private Subscription mPropertySubscription;

    public ProfitTabPresenter(IProfitView view) {
        mView = view;
    }

    public void fetchPropertyData() {
        // When signed out nothing is fetched and the view is not called, so the stored balances
        // stay as they were.
        if (!LoginUtil.isLogged()) {
            return;
        }
        // the answer to an earlier fetch still in flight is dropped: the latest request's is kept
        mSubscriptions.remove(mPropertySubscription);
        mPropertySubscription = fetchAndKeepProperty(new Action1<PropertyResponse>() {
            @Override
            public void call(PropertyResponse response) {
                mView.onQueryPropertyResult();
            }
        });
        mSubscriptions.add(mPropertySubscription);
    }

    /**
     * Fetches the balances and keeps them in the preferences; then, on the main thread, tells
     * kept.
     */
    public static Subscription fetchAndKeepProperty(final Action1<PropertyResponse> kept) {
        // Static so callers without a presenter can refresh the stored balances; the returned
        // subscription is theirs to keep and cancel.
        return NetHandler.getInst().fetchProperty()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PropertyResponse>() {
                    @Override
                    public void call(PropertyResponse response) {
                        // A non-OK code or missing result stores nothing and skips kept, and a
                        // thrown error is only logged, so kept is never told of a failure.
                        if (response.resultCode == NetHandler.RESULT_OK && response.result != null) {
                            // Stored before kept runs, so a callback that reads these preferences
                            // sees the new values.
                            PrefUtil.setKey("cash_account_balance", response.result.cash);
                            PrefUtil.setKey("coin_account_balance", response.result.coin);
                            kept.call(response);
                        }
                    }
                }, logError("property"));
    }

    public void fetchProfitHomeData() {
        mSubscriptions.add(NetHandler.getInst().fetchProfitHome()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProfitHomeResponse>() {
                    @Override
                    public void call(ProfitHomeResponse response) {
                        // The result body is passed on unchecked; every non-OK code and every
                        // thrown error both reach onQueryProfitHomeErrorResult, so each fetch ends
                        // in exactly one view call unless cancelled.
                        if (response.resultCode == NetHandler.RESULT_OK) {
                            mView.onQueryProfitHomeResult(response);
                        } else {
                            mView.onQueryProfitHomeErrorResult();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TLog.e(TAG, "home: %s", throwable);
                        mView.onQueryProfitHomeErrorResult();
                    }
                }));
    }

    /**
     * Reports a finished invite share; the view hears of a reward it earned.
     */
    public void sharedInviteCallback(final String packageId) {
        mSubscriptions.add(NetHandler.getInst().reportInviteShare(packageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareRewardResponse>() {
                    @Override
                    public void call(ShareRewardResponse response) {
                        // All three must hold; a failed or unrewarded report changes nothing, and
                        // errors are only logged.
                        if (response.resultCode == NetHandler.RESULT_OK && response.result != null && response.result.rewarded) {
                            // The view clears the shown reward first, then balances are refetched,
                            // which is skipped when signed out.
                            mView.onInviteRewardGot(packageId);
                            fetchPropertyData();
                        }
                    }
                }, logError("share")));
    }

    public void releaseSubscription() {
        // Unsubscribes every running request, so answers still in flight never reach the view.
        mSubscriptions.clear();
    }

    /**
     * Builds an error handler that logs under this class's tag, prefixed with what names the
     * request, such as "property" or "share".
     */
    private static Action1<Throwable> logError(final String what) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                TLog.e(TAG, "%s: %s", what, throwable);
            }
        };
    }
}
