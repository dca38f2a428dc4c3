/*
 * Returns a guide strategy whose one answer, whether the guide can be shown, depends on the
 * Android version alone.
 */
package com.daltedex.permission;

import android.app.Activity;
import android.os.Build;

/**
 * Picks the permission guide for the device.
 */
public class PermissionGuideGenerator {

    /**
     * The device's guide strategy.
     */
    public interface IPermissionGuideStrategy {
        /**
         * @return whether the system pages the guide leads to exist on this device
         */
        boolean supportGuideExport();
    }

    public static IPermissionGuideStrategy generateGuideStratagy(Activity activity) {
        // A new strategy object is made on each call; its answer is true on Android 6 (API 23) and
        // later.
        return new IPermissionGuideStrategy() {
            @Override
            public boolean supportGuideExport() {
                // the write-settings and notification-policy pages came with Android 6
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            }
        };
    }
}
