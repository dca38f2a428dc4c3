/*
 * Declares the callbacks a task-award screen implements: the result of receiving an award, an
 * award's status, a message when an award cannot be received, and the extra info for the task
 * center's entrance. Whatever fetches this data calls them.
 */
package com.daltedex.smartdialer.hometown.contract;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownRewardStatusBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;

/**
 * A view of the task awards: told of an award received, of an award's status, why an award
 * can't be received, and of the task center's entrance data.
 */
public interface HometownRewardContract {

    interface IHometownRewardView {
        void onApplyHometownAwardResult(HometownReceiveRewardBean hometownReceiveRewardBean);

        void onHometownAwardStatusResult(HometownRewardStatusBean hometownRewardStatusBean);

        void onUnableReceiveAward(String message);

        void onTaskCenterExtraInfoResult(TaskCenterExtraInfoResult taskCenterExtraInfoResult);
    }
}
