/*
 * Turns the phone's call-state callbacks into call events by comparing each new state with the
 * last one seen. Three fields carry state across callbacks: the last state, whether the current
 * call is incoming, and the number seen when it started. register must be called before any
 * callback arrives. Subclasses override only the empty event methods they need.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.daltedex.smartdialer.model.ModelManager;

/**
 * Turns the device's call states into call events: ringing is an incoming call, off-hook after
 * ringing connects it, off-hook from idle is an outgoing call, and idle hangs up the call there
 * was. Each event does nothing unless overridden. The device does not tell when an outgoing call
 * is answered, so onOutgoingCallConnected is not called.
 */
public class SimpleCallStateListener extends PhoneStateListener {
    /**
     * Starts idle, so a first off-hook counts as an outgoing call.
     */
    private int mLastState = TelephonyManager.CALL_STATE_IDLE;
    private boolean mIncoming;
    /**
     * Kept from the start of a call because later states may report no number; the connect and
     * hang-up events use it.
     */
    private String mNumber;

    /**
     * Listens to the device's call states.
     */
    public void register(Context context) {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, LISTEN_CALL_STATE);
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        ModelManager modelManager = null;
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // A ringing during a call in progress also lands here. It marks the call incoming and
            // replaces the stored number, so the next idle reports an incoming hang-up.
            mIncoming = true;
            mNumber = number;
            onIncomingCall(ModelManager.getContext(), modelManager, number);
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Off-hook after ringing connects the incoming call and off-hook after idle starts an
            // outgoing one; off-hook after off-hook raises no event.
            if (mLastState == TelephonyManager.CALL_STATE_RINGING) {
                // The number stored at ringing is passed, not the one given with off-hook.
                onIncomingCallConnected(modelManager, mNumber);
            } else if (mLastState == TelephonyManager.CALL_STATE_IDLE) {
                mIncoming = false;
                mNumber = number;
                onOutgoingCall(modelManager, number);
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && mLastState != TelephonyManager.CALL_STATE_IDLE) {
            if (mIncoming) {
                onHangupIncomingCall(modelManager, mNumber);
            } else {
                onHangupOutgoingingCall(modelManager, mNumber, null);
            }
        }
        // Updated after every callback, including ones that raised no event.
        mLastState = state;
    }

    public void onIncomingCall(Context context, ModelManager modelManager, String number) {
    }

    public void onOutgoingCall(ModelManager modelManager, String number) {
    }

    public void onHangupIncomingCall(ModelManager modelManager, String number) {
    }

    public void onHangupOutgoingingCall(ModelManager modelManager, String number, String address) {
    }

    public void onOutgoingCallConnected(ModelManager modelManager, String number) {
    }

    public void onIncomingCallConnected(ModelManager modelManager, String number) {
    }
}
