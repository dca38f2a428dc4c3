/*
 * Debounces taps across the whole app with one shared timestamp, so every caller of isFastClick
 * shares the same window.
 */
package com.daltedex.andes.utils;

import android.os.SystemClock;

/**
 * Tells a tap that comes too soon after the last one let through.
 */
public class ClickUtils {
    private static long sLastClickTime;

    /**
     * Whether this tap comes within interval ms of the last tap let through; a tap let through
     * starts the next interval.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // The first tap always passes because the timestamp starts at 0. With interval 500, a pass
        // at 1000 ms makes a tap at 1300 fast without moving the mark, and a tap at 1600 passes
        // and becomes the new mark.
        if (sLastClickTime > 0 && now >= sLastClickTime && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
