/*
 * Works as a fragment with no view: once it is added, onCreate reads the reward from the
 * arguments, logs it with its source, opens the red-packet dialog activity of the wallet ad type
 * with the reward's description, and then removes the fragment at once. fill is shared with
 * subclasses so that every newInstance sets the same arguments and listener.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.os.Bundle;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

/**
 * Shows the red-packet dialog of a task award just received (the wallet's red packet, with its
 * ad when there is one), then leaves its host.
 */
public class TaskCenterRedpacketFragment extends BaseFragment {
    private static final String TAG = "TaskCenterRedpacket";
    private static final String ARG_REWARD = "reward";
    private static final String ARG_FROM = "from";
    private RedpacketAdDataManagerImpl.OnNormalRedpacketShowListener mShowListener;

    /**
     * @param showListener hears when the plain red packet shows and closes (may be null)
     * @param from who received it, for the log
     */
    public static TaskCenterRedpacketFragment newInstance(HometownReceiveRewardBean reward,
            RedpacketAdDataManagerImpl.OnNormalRedpacketShowListener showListener, String from) {
        return fill(new TaskCenterRedpacketFragment(), reward, showListener, from);
    }

    /**
     * Generic so that a subclass gets its own type back; the listener is kept in a field, not in
     * the arguments, so it is lost if the system rebuilds the fragment.
     */
    static <T extends TaskCenterRedpacketFragment> T fill(T fragment, HometownReceiveRewardBean reward,
            RedpacketAdDataManagerImpl.OnNormalRedpacketShowListener showListener, String from) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REWARD, reward);
        args.putString(ARG_FROM, from);
        fragment.setArguments(args);
        ((TaskCenterRedpacketFragment) fragment).mShowListener = showListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reward argument must be present, because its rewardDesc is read two lines below.
        HometownReceiveRewardBean reward = (HometownReceiveRewardBean) getArguments().getSerializable(ARG_REWARD);
        TLog.i(TAG, "red packet %s from %s", reward, getArguments().getString(ARG_FROM));
        RedpacketAdDataManagerImpl.getInst().showRedpacketAdDialogActivity(getActivity(), AdsConstant.TYPE_WALLET_ADS, null,
                reward.rewardDesc, mShowListener);
        // Allowing state loss keeps the removal from throwing when the host has already saved its
        // state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
