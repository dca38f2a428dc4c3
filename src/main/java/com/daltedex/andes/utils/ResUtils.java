/*
 * Looks strings up through the application context, so code with no Activity or View at hand can
 * fetch them and format them with formatArgs.
 */
package com.daltedex.andes.utils;

import com.daltedex.smartdialer.TPApplication;

/**
 * The app's resources without a context at hand.
 */
public class ResUtils {

    public static String getString(int resId, Object... formatArgs) {
        return TPApplication.getAppContext().getString(resId, formatArgs);
    }
}
