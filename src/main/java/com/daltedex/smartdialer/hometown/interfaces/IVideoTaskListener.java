/*
 * VideoReadStatusPresenter sends a bean through VideoTaskManager with only its type set.
 */
package com.daltedex.smartdialer.hometown.interfaces;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

/**
 * Told when a task's award was received.
 */
public interface IVideoTaskListener {
    void onTaskCompleted(HometownReceiveRewardBean hometownReceiveRewardBean);
}
