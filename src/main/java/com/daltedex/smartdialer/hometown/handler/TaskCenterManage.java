/*
 * Holds task-center state in one eager singleton and runs the barrage feed. The constructor
 * subscribes to TaskCenterEvent on RxBus for the life of the process. Each event calls
 * startBarrages, which fetches the list once and emits one line every 3 seconds to the listeners.
 * Removing the last listener stops the feed, and the next event starts it again. The setters and
 * getCanReceiveType are plain field access without synchronization.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.hometown.event.TaskCenterEvent;
import com.daltedex.smartdialer.hometown.interfaces.ITaskCenterBarrageListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TasksBagBarrageResultBean;
import com.daltedex.smartdialer.tools.RxBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * The task center's shared state: which task's award can be received now, the box task's type,
 * whether the first-comment reward was received; and its barrages: when a view asks for them
 * (a TaskCenterEvent), it fetches them and hands its listeners one every 3 s.
 */
public class TaskCenterManage {
    private static final String TAG = "TaskCenterManage";
    /**
     * The instance is created when the class loads, so the RxBus subscription exists before any
     * caller asks for it.
     */
    private static final TaskCenterManage sInstance = new TaskCenterManage();

    /**
     * The list is copy-on-write so onNext can iterate it on the main thread while listeners
     * register or unregister from elsewhere, without ConcurrentModificationException.
     */
    private final List<ITaskCenterBarrageListener> mListeners = new CopyOnWriteArrayList<>();
    private String mCanReceiveType;
    private String mBoxRewardType;
    private boolean mHasReceivedFirstCommentReward;
    /**
     * Holds the running feed, or null when stopped; it is read and written only inside the two
     * synchronized methods.
     */
    private Subscription mBarrages;

    private TaskCenterManage() {
        RxBus.getIns().toObservable(TaskCenterEvent.class).subscribe(new Action1<TaskCenterEvent>() {
            @Override
            public void call(TaskCenterEvent taskCenterEvent) {
                startBarrages();
            }
        });
    }

    public static TaskCenterManage getInstance() {
        return sInstance;
    }

    public void registerBarrageListener(ITaskCenterBarrageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Once no listener is left the barrages stop.
     */
    public void unRegisterBarrageListener(ITaskCenterBarrageListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            stopBarrages();
        }
    }

    public void setCanReceiveType(String canReceiveType) {
        mCanReceiveType = canReceiveType;
    }

    /**
     * The type of the task whose award can be received now, or null.
     */
    public String getCanReceiveType() {
        return mCanReceiveType;
    }

    public void setBoxRewardType(String boxRewardType) {
        mBoxRewardType = boxRewardType;
    }

    public void setHasReceivedFirstCommentReward(boolean hasReceived) {
        mHasReceivedFirstCommentReward = hasReceived;
    }

    private synchronized void startBarrages() {
        // A feed that is already running is left alone, so repeated events never start a second
        // one. Once the stream completes or fails, the subscription reports itself unsubscribed,
        // which lets the next event fetch again.
        if (mBarrages != null && !mBarrages.isUnsubscribed()) {
            return;
        }
        // The fetch runs on an io thread, and listeners are called on the main thread.
        mBarrages = NetHandler.getInst().fetchTasksBagBarrages()
                .flatMap(new Func1<TasksBagBarrageResultBean, Observable<String>>() {
                    @Override
                    public Observable<String> call(TasksBagBarrageResultBean bean) {
                        List<String> barrages = bean.shortBarrages;
                        // zip pairs each tick with the next line and ends when the shorter source
                        // ends, so lines arrive at 0, 3, 6 s and so on. With 4 lines the last
                        // arrives at 9 s and the stream completes; an empty list completes at
                        // once.
                        return Observable.zip(Observable.interval(0, 3, TimeUnit.SECONDS, BackgroundExecutor.intervalFg()),
                                Observable.from(barrages), new Func2<Long, String, String>() {
                                    @Override
                                    public String call(Long tick, String barrage) {
                                        return barrage;
                                    }
                                });
                    }
                })
                .subscribeOn(BackgroundExecutor.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch is only logged: the feed ends, and the next
                        // TaskCenterEvent tries again.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(String barrage) {
                        for (ITaskCenterBarrageListener listener : mListeners) {
                            listener.onTaskCenterBarrage(barrage);
                        }
                    }
                });
    }

    private synchronized void stopBarrages() {
        // Clearing the field after unsubscribing lets startBarrages run again.
        if (mBarrages != null) {
            mBarrages.unsubscribe();
            mBarrages = null;
        }
    }
}
