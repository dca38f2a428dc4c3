/*
 * Resolves string resources through the application context from TPApplication, so it works where
 * no activity is at hand.
 */
package com.daltedex.smartdialer.touchlife.util;

import com.daltedex.smartdialer.TPApplication;

/**
 * The app's strings without a context at hand.
 */
public class ResUtil {

    public static String getString(int resId) {
        return TPApplication.getAppContext().getString(resId);
    }

    /**
     * formatArgs fill the string's format placeholders in order.
     */
    public static String getString(int resId, Object... formatArgs) {
        return TPApplication.getAppContext().getString(resId, formatArgs);
    }
}
