/*
 * Checks whether a string has the shape of a dotted package name.
 */
package com.daltedex.battery.utils;

import java.util.regex.Pattern;

public class Utils {
    /**
     * Two or more dot-separated parts, each a letter then letters, digits or underscores.
     */
    private static final Pattern PACKAGE_NAME = Pattern.compile("[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+");

    public static boolean isValidatePackageName(String packageName) {
        // Null is rejected before matching, and matches requires the whole string to fit. So
        // "com.app" passes, while "app", "com.1app" and "com..app" fail.
        return packageName != null && PACKAGE_NAME.matcher(packageName).matches();
    }
}
