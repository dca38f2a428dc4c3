/*
 * Queries the package manager by package name and reports this app's own package name.
 */
package com.daltedex.battery.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The lookup with flags 0 only tests whether the package exists; NameNotFoundException
            // is how the platform reports an absent package, hence false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
