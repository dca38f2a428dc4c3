/*
 * Runs the same one-shot flow as TaskCenterRedpacketFragment; newInstance builds this subclass
 * through the shared fill, so the arguments and listener are set the same way.
 */
package com.daltedex.smartdialer.hometown.fragments;

import com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

/**
 * Shows the red-packet dialog of the treasure box just opened.
 */
public class TaskCenterBoxRedpacketFragment extends TaskCenterRedpacketFragment {

    public static TaskCenterBoxRedpacketFragment newInstance(HometownReceiveRewardBean reward,
            RedpacketAdDataManagerImpl.OnNormalRedpacketShowListener showListener, String from) {
        return fill(new TaskCenterBoxRedpacketFragment(), reward, showListener, from);
    }
}
