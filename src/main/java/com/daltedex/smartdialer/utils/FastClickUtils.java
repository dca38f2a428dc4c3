/*
 * A single process-wide gate that treats any tap within 500 ms of the last accepted tap as a
 * double click.
 */
package com.daltedex.smartdialer.utils;

import android.os.SystemClock;

/**
 * Tells a second tap that comes within half a second of the first.
 */
public class FastClickUtils {
    private static final long INTERVAL = 500;
    private static final FastClickUtils sInstance = new FastClickUtils();
    private long mLastClickTime;

    public static FastClickUtils getInstance() {
        return sInstance;
    }

    public synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Only accepted taps move the timestamp, and the gate is shared by every caller, so a tap
        // on one button can block a tap on another. The first call always passes because the time
        // starts at zero.
        if (mLastClickTime > 0 && now - mLastClickTime < INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }
}
