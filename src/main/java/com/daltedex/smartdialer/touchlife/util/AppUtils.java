/*
 * Debounces taps across the app with one shared timestamp, guarded by the class lock.
 */
package com.daltedex.smartdialer.touchlife.util;

import android.content.Context;
import android.os.SystemClock;

import com.daltedex.smartdialer.TPApplication;

/**
 * App-wide helpers for taps.
 */
public class AppUtils {
    private static long sLastClickTime;
    private static Context sLastClickApp;

    /**
     * Whether this tap comes within interval ms of the last tap that was let through in this run
     * of the app; a tap let through starts the next interval.
     */
    public static synchronized boolean isFastClick(long interval) {
        // elapsedRealtime keeps counting regardless of wall-clock changes, so a clock change can't
        // block or free taps.
        long now = SystemClock.elapsedRealtime();
        Context app = TPApplication.getAppContext();
        // Example with interval 500: a tap at 1000 passes; one at 1300 is blocked without moving
        // the mark; one at 1600 passes.
        if (app == sLastClickApp && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickApp = app;
        sLastClickTime = now;
        return false;
    }
}
