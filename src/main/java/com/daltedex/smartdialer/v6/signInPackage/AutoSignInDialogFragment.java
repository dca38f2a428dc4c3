/*
 * Shows the sign-in result as a dialog. newInstance stores the Result in the fragment's arguments.
 * onCreateDialog reads it back, starts the wallet-slot ad request, and builds the message from the
 * day count and amount. The positive button opens the red packet ad screen for the same slot,
 * labelled with the amount.
 */
package com.daltedex.smartdialer.v6.signInPackage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl;
import com.daltedex.smartdialer.v6.signInPackage.model.AutoSignInResponse;

/**
 * Tells the user of the day's automatic sign-in and its reward.
 */
public class AutoSignInDialogFragment extends DialogFragment {
    private static final String ARG_RESULT = "result";

    public static AutoSignInDialogFragment newInstance(AutoSignInResponse.Result result) {
        AutoSignInDialogFragment fragment = new AutoSignInDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle rather than a field so it survives the fragment being
        // recreated; this is why Result is Serializable.
        args.putSerializable(ARG_RESULT, result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be made through newInstance, since this reads the argument newInstance
        // set.
        final AutoSignInResponse.Result result = (AutoSignInResponse.Result) getArguments().getSerializable(ARG_RESULT);
        // The reward comes as a red packet, shown with the wallet slot's ad fetched meanwhile.
        RedpacketAdDataManagerImpl.getInst().requestRedpacketAd(getActivity(), AdsConstant.TYPE_WALLET_ADS);
        // The message joins the numbers into fixed text: with continuousDays 3 and rewardAmount 50
        // it reads "已连续签到3天，获得50金币".
        return new AlertDialog.Builder(getActivity())
                .setTitle("签到成功")
                .setMessage("已连续签到" + result.continuousDays + "天，获得" + result.rewardAmount + "金币")
                .setPositiveButton("领取红包", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same slot that onCreateDialog requested, so the ad fetched
                        // while the dialog was open can be shown with the amount text.
                        RedpacketAdDataManagerImpl.getInst().showRedpacketAdDialogActivity(getActivity(),
                                AdsConstant.TYPE_WALLET_ADS, null, result.rewardAmount + "金币", null);
                    }
                })
                .create();
    }
}
