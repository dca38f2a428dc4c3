/*
 * Builds an alert that asks whether to keep playing a video on a non-Wi-Fi network. "继续播放" sets
 * the process-wide MemoryVariable flag that allows playback on mobile data and then reports true
 * to the callback; "取消" reports false. Dismissing the dialog any other way calls neither.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltedex.smartdialer.hometown.interfaces.INetworkCheckCallback;
import com.daltedex.smartdialer.pref.MemoryVariable;

/**
 * Asks before a video plays on mobile data; agreeing allows it until the app closes. The
 * callback hears the answer.
 */
public class NetworkCheckDialogFragment extends DialogFragment {
    private INetworkCheckCallback mCallback;

    public static NetworkCheckDialogFragment newInstance(INetworkCheckCallback callback) {
        NetworkCheckDialogFragment fragment = new NetworkCheckDialogFragment();
        // The callback is kept in a field, not in the fragment's arguments, so a fragment rebuilt
        // by the system has none, and answer then does nothing.
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("当前为非Wi-Fi网络，继续播放将消耗流量")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the callback runs, so the callback already sees playback as
                        // allowed.
                        MemoryVariable.IS_ALLOW_USE_MOBILE_FLOW_PLAY_VIDEO = true;
                        answer(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .create();
    }

    private void answer(boolean allowed) {
        if (mCallback != null) {
            mCallback.onNetworkCheckResult(allowed);
        }
    }
}
