/*
 * Plays a short vibration on call events, depending on user preferences. Hanging up an incoming or
 * outgoing call checks "hangup_vibrate". A call connecting in either direction checks
 * "connected_vibrate". Each check falls back to a boolean resource default, and incoming or
 * outgoing call starts do nothing.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.utils.FeedbackUtil;

public class CallVibrator extends SimpleCallStateListener {


    /**
     * One length shared by all four vibrating callbacks, passed as is to
     * FeedbackUtil.playVibration.
     */
    private final int VIBRATE_LEN = 50;
    /**
     * Left empty so call start events give no vibration.
     */
    public void onIncomingCall(final Context context, ModelManager modelManager, String number) {
    }

    public void onOutgoingCall(ModelManager modelManager, String number) {
    }

    public void onHangupIncomingCall(ModelManager modelManager, String number) {
        if (PrefUtil.getKeyBooleanRes("hangup_vibrate", R.bool.pref_hangup_virbrate_default))
            FeedbackUtil.playVibration(VIBRATE_LEN);
    }

    public void onHangupOutgoingingCall(ModelManager modelManager, String number, String address ) {

        if (PrefUtil.getKeyBooleanRes("hangup_vibrate", R.bool.pref_hangup_virbrate_default))
            FeedbackUtil.playVibration(VIBRATE_LEN);
    }

    public void onOutgoingCallConnected(ModelManager modelManager, String number) {
        if (PrefUtil.getKeyBooleanRes("connected_vibrate", R.bool.pref_connected_virbrate_default))
            FeedbackUtil.playVibration(VIBRATE_LEN);
    }

    public void onIncomingCallConnected(ModelManager modelManager, String number) {
        if (PrefUtil.getKeyBooleanRes("connected_vibrate", R.bool.pref_connected_virbrate_default))
            FeedbackUtil.playVibration(VIBRATE_LEN);
    }
}
