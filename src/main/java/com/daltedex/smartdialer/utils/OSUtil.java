/*
 * Tells whether the device maker reports itself as Huawei, ignoring letter case.
 */
package com.daltedex.smartdialer.utils;

import android.os.Build;

public class OSUtil {

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
