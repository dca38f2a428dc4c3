/*
 * Thin wrappers over android.util.Log that pass the message through String.format only when
 * arguments are given.
 */
package com.daltedex.base.tplog;

import android.util.Log;

/**
 * Log helper: the message is a format string when arguments follow it.
 */
public class TLog {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    /**
     * Logs the full stack trace at error level under the fixed tag "TLog".
     */
    public static void printStackTrace(Throwable throwable) {
        Log.e("TLog", Log.getStackTraceString(throwable));
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as it is, so a stray % cannot throw, and a null
        // message logs as "null". For example, e(tag, "failed: %s", ex) logs the throwable's
        // toString.
        return args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
