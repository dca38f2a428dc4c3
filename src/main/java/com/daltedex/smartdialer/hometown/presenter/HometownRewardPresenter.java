/*
 * Bridges two NetHandler requests to its view: each call subscribes on an io thread, delivers on
 * the main thread and reports through IHometownRewardView. applyHometownAward turns every outcome
 * into either onApplyHometownAwardResult or onUnableReceiveAward. fetchTaskCenterExtraInfo reports
 * only success. The subscriptions are not kept, so each request runs to its end.
 */
package com.daltedex.smartdialer.hometown.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.contract.HometownRewardContract;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives task awards at the server, and fetches the task center's entrance data, for its view.
 */
public class HometownRewardPresenter {
    private static final String TAG = "HometownRewardPresenter";
    /**
     * Fixed at construction; every callback goes to this view.
     */
    private final HometownRewardContract.IHometownRewardView mView;

    public HometownRewardPresenter(HometownRewardContract.IHometownRewardView view) {
        mView = view;
    }

    /**
     * Receives the award of the task of this type; the server pays it.
     */
    public void applyHometownAward(String type) {
        NetHandler.getInst().applyHometownAward(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<HometownReceiveRewardBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        // A transport or parsing failure sends the view a fixed failure text.
                        mView.onUnableReceiveAward("领取失败，请检查网络");
                    }

                    @Override
                    public void onNext(BaseResponse<HometownReceiveRewardBean> response) {
                        // Success needs both the OK code and a result; an OK code with a null
                        // result is treated as a failure.
                        if (response.resultCode == NetHandler.RESULT_OK && response.result != null) {
                            mView.onApplyHometownAwardResult(response.result);
                        } else {
                            // The server's errorMsg is shown when present, otherwise a fixed
                            // default text.
                            mView.onUnableReceiveAward(response.errorMsg == null ? "领取失败" : response.errorMsg);
                        }
                    }
                });
    }

    public void fetchTaskCenterExtraInfo() {
        NetHandler.getInst().fetchTaskCenterExtraInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskCenterExtraInfoResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch is only logged; the view gets no call and keeps what it
                        // shows.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(TaskCenterExtraInfoResult result) {
                        // The result goes to the view as is, without checks.
                        mView.onTaskCenterExtraInfoResult(result);
                    }
                });
    }
}
