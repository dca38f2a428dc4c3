/*
 * A singleton relay for task awards. notifyVideoTask hands the bean to every registered listener;
 * VideoReadStatusPresenter calls it when a watched video makes an award receivable.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.hometown.interfaces.IVideoTaskListener;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when a task's award was received.
 */
public class VideoTaskManager {
    private static final VideoTaskManager sInstance = new VideoTaskManager();
    private final List<IVideoTaskListener> mListeners = new CopyOnWriteArrayList<>();

    public static VideoTaskManager getInstance() {
        return sInstance;
    }

    public void registerVideoTaskListener(IVideoTaskListener listener) {
        // Duplicate registrations are ignored, so each listener hears of each award once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterVideoTaskListener(IVideoTaskListener listener) {
        mListeners.remove(listener);
    }

    public void notifyVideoTask(HometownReceiveRewardBean hometownReceiveRewardBean) {
        // Runs on the caller's thread over a snapshot of the list.
        for (IVideoTaskListener listener : mListeners) {
            listener.onTaskCompleted(hometownReceiveRewardBean);
        }
    }
}
