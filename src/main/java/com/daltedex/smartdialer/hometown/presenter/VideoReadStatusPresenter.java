/*
 * Reports each watched video at most once per presenter. reportRead filters the id and sends the
 * report on an io thread. On the main thread, a non-empty canReceiveType becomes a
 * HometownReceiveRewardBean carrying only that type, which is passed to VideoTaskManager's
 * listeners.
 */
package com.daltedex.smartdialer.hometown.presenter;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.hometown.handler.VideoTaskManager;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.VideoReadResult;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Tells the server which videos the signed-in user watched (once each while the screen lives);
 * when that makes a task's award receivable, the task listeners hear of it.
 */
public class VideoReadStatusPresenter {
    private static final String TAG = "VideoReadStatusPresenter";
    /**
     * Ids already reported by this instance; the set is a plain HashSet, so reportRead must be
     * called from one thread.
     */
    private final java.util.Set<String> mRead = new java.util.HashSet<>();

    public void reportRead(String tweetId) {
        // The login check comes before add, so videos watched while signed out can still be
        // reported later, and add returns false for a repeat. An id stays in the set even if its
        // report fails, so it is never sent again.
        if (!AccountUtil.isLogged() || tweetId == null || !mRead.add(tweetId)) {
            return;
        }
        NetHandler.getInst().reportVideoRead(tweetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoReadResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(VideoReadResult result) {
                        TLog.i(TAG, "watched %d, can receive %s", result.watched, result.canReceiveType);
                        // Null or empty means no award became receivable, so nothing is sent.
                        if (!TextUtils.isEmpty(result.canReceiveType)) {
                            HometownReceiveRewardBean completed = new HometownReceiveRewardBean();
                            completed.type = result.canReceiveType;
                            VideoTaskManager.getInstance().notifyVideoTask(completed);
                        }
                    }
                });
    }
}
