package com.blankj.utilcode.utils;

/**
 * Stand-in for AndroidUtilCode 1.x's string helpers (its old {@code utils} package is served by no
 * registry): only the member the app calls.
 */
public class StringUtils {

    /**
     * Whether the text is null or has no characters.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
