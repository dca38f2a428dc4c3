/*
 * Null-tolerant text checks: isEmpty treats null like zero-length text, and equals defers to the
 * platform TextUtils, where two nulls are equal.
 */
package com.daltedex.andes.utils;

/**
 * Text checks that take null.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return android.text.TextUtils.equals(a, b);
    }
}
