/*
 * Snapshots the display metrics of the app's resources, and derives the height left once the
 * status bar is subtracted.
 */
package com.daltedex.smartdialer.utils;

import android.util.DisplayMetrics;

import com.daltedex.battery.utils.StatusBarUtils;
import com.daltedex.smartdialer.model.ModelManager;

public class ScreenSizeUtil {

    /**
     * The screen's metrics; its width and height in pixels are what callers read.
     */
    public static class ScreenSize extends DisplayMetrics {
    }

    public static ScreenSize getScreenSize() {
        // Returns a fresh copy on each call, so callers can change it without touching the
        // resources' own metrics.
        ScreenSize size = new ScreenSize();
        size.setTo(ModelManager.getContext().getResources().getDisplayMetrics());
        return size;
    }

    /**
     * The screen's height less the status bar: what an app's window can fill.
     */
    public static int getAvailScreenHeight() {
        // For example, a screen 1920 pixels high with a 72-pixel status bar gives 1848.
        return getScreenSize().heightPixels - StatusBarUtils.getStatusBarHeight(ModelManager.getContext());
    }
}
