/*
 * Relays every call state this listener hears as an app-internal broadcast under
 * DualSimCardAdapter's second-card action. The state number is converted into TelephonyManager's
 * extra state string.
 */
package com.daltedex.smartdialer.telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.daltedex.smartdialer.telephony.plugin.DualSimCardAdapter;

/**
 * On HTC dual-SIM phones (the T328 and its kin) the second card's call states may not come as the
 * phone-state broadcast. This listener passes each call state it hears on, within the app, as a
 * {@link DualSimCardAdapter#ACTION_DUALSIM_ADAPTER_HTC_SIM2} broadcast carrying
 * TelephonyManager.EXTRA_STATE, which the manual recognition screen receives.
 */
public class CMHtcT328PhoneStateListener extends PhoneStateListener {
    private final Context mContext;

    public CMHtcT328PhoneStateListener(Context context) {
        // The application context is kept, so the listener never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        String extraState;
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            extraState = TelephonyManager.EXTRA_STATE_RINGING;
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            extraState = TelephonyManager.EXTRA_STATE_OFFHOOK;
        } else {
            // Any state other than ringing or off-hook is sent as idle, and the incoming number is
            // not passed on.
            extraState = TelephonyManager.EXTRA_STATE_IDLE;
        }
        Intent intent = new Intent(DualSimCardAdapter.ACTION_DUALSIM_ADAPTER_HTC_SIM2);
        // Limiting the broadcast to this app's package keeps it from reaching other apps'
        // receivers.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(TelephonyManager.EXTRA_STATE, extraState);
        mContext.sendBroadcast(intent);
    }
}
