/*
 * Writes each event name and time to the info log; nothing is stored.
 */
package com.daltedex.smartdialer.performance;

import com.daltedex.base.tplog.TLog;

public class PerformanceMonitor {

    public static void recordTimestamp(String event, long time) {
        TLog.i("PerformanceMonitor", "%s %d", event, time);
    }
}
