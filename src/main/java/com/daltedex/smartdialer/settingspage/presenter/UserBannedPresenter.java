/*
 * Loads and changes the blocked ids through NetHandler and reports the results to the view. Each
 * request runs on the io scheduler, and its result is delivered on the main thread. Every
 * subscription goes into one composite, so unSubscribe cancels whatever is still running and no
 * view callback arrives after it.
 */
package com.daltedex.smartdialer.settingspage.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.contract.IUserBannedContract;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BannedResponse;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Reads and changes, at the server, the ids the user blocks messages from.
 */
public class UserBannedPresenter implements IUserBannedContract.IUserBannedPresenter {
    private static final String TAG = "UserBannedPresenter";
    private final IUserBannedContract.IUserBannedView mView;
    /**
     * Holds every running request. clear in unSubscribe ends them but leaves the composite usable
     * for new requests.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public UserBannedPresenter(IUserBannedContract.IUserBannedView view) {
        mView = view;
    }

    @Override
    public void uploadBannedId(String id, int banned) {
        mSubscriptions.add(NetHandler.getInst().uploadBannedId(id, banned)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BannedResponse>() {
                    @Override
                    public void call(BannedResponse response) {
                        // The result is true only when the server answers RESULT_OK; any other
                        // code, and any error, both report false.
                        mView.onUploadBannedIdResult(response.resultCode == NetHandler.RESULT_OK);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.onUploadBannedIdResult(false);
                    }
                }));
    }

    @Override
    public void getBannedId() {
        mSubscriptions.add(NetHandler.getInst().fetchBannedIds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BannedResponse>() {
                    @Override
                    public void call(BannedResponse response) {
                        // A non-OK answer or a missing result never reaches the view. A null list
                        // is passed on as an empty one, so the view never gets null.
                        if (response.resultCode == NetHandler.RESULT_OK && response.result != null) {
                            mView.onGetBannedId(response.result.banned != null ? response.result.banned : new ArrayList<String>());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged; the view is not told.
                        TLog.e(TAG, "banned ids: %s", throwable);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        mSubscriptions.clear();
    }
}
