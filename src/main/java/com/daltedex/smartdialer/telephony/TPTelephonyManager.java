/*
 * Reads SIM slot and subscription state through the system telephony and subscription services,
 * using the application context from ModelManager. One lazily created instance holds a single
 * DualSimDetector. The query methods keep no state and read the services on every call. Older
 * Android gets less: slot count needs M, per-slot SIM state needs O, and subscription ids need
 * Lollipop MR1.
 */
package com.daltedex.smartdialer.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.daltedex.smartdialer.model.ModelManager;

/**
 * The phone's SIM cards as the system reports them: how many slots it has, which hold a ready
 * card, and each card's subscription id. Card 1 is slot index 0, card 2 slot index 1.
 */
public class TPTelephonyManager {
    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile TPTelephonyManager sInstance;

    private final DualSimDetector mDetector = new DualSimDetector();

    public static TPTelephonyManager getInstance() {
        if (sInstance == null) {
            synchronized (TPTelephonyManager.class) {
                if (sInstance == null) {
                    sInstance = new TPTelephonyManager();
                }
            }
        }
        return sInstance;
    }

    private TelephonyManager getTelephony() {
        return (TelephonyManager) ModelManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Whether the phone has two SIM slots.
     */
    public boolean isDualSimPhone() {
        // getPhoneCount exists only from M on, so older devices always count as single-SIM.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getTelephony().getPhoneCount() >= 2;
    }

    /**
     * The cards that are ready: 1 for card 1, 2 for card 2, 3 for both, 0 for none.
     */
    public int getReadySim() {
        int ready = 0;
        // Slot 0 sets bit 1 and slot 1 sets bit 2; with both ready, 1 | 2 gives 3.
        for (int slot = 0; slot < 2; slot++) {
            if (getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                ready |= 1 << slot;
            }
        }
        return ready;
    }

    private int getSimState(int slotIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getTelephony().getSimState(slotIndex);
        }
        // Before O only the default card's state is readable, so slot 1 reports unknown and
        // getReadySim can return at most 1 there.
        return slotIndex == 0 ? getTelephony().getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * The subscription id of the card in card slot sim (1 or 2), or -1 when there is none or it
     * may not be read.
     */
    public int getSubscriberId(int sim) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return -1;
        }
        try {
            SubscriptionInfo info = SubscriptionManager.from(ModelManager.getContext())
                    .getActiveSubscriptionInfoForSimSlotIndex(sim - 1);
            return info == null ? -1 : info.getSubscriptionId();
        } catch (SecurityException e) {
            return -1;
        }
    }

    public DualSimDetector getDualSimDetector() {
        return mDetector;
    }
}
