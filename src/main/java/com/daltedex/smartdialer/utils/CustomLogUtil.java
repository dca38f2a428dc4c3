/*
 * Logs a key event under the KeyEvent tag, prefixed by the reporting object's simple class name;
 * who must not be null.
 */
package com.daltedex.smartdialer.utils;

import com.daltedex.base.tplog.TLog;

public class CustomLogUtil {

    public static void keyEventLog(Object who, String event) {
        TLog.i("KeyEvent", "%s %s", who.getClass().getSimpleName(), event);
    }
}
