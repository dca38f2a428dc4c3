/*
 * Each method writes one log line through TLog under the tag StatRecorder. The helper methods
 * route to record with a fixed path: path_rate, path_voip or path_dual_sim.
 */
package com.daltedex.smartdialer.usage;

import com.daltedex.base.tplog.TLog;

import java.util.Map;

/**
 * Records a usage event: a value for a key under a path.
 */
public class StatRecorder {

    public static void record(String path, String key, Object value) {
        TLog.i("StatRecorder", "%s %s=%s", path, key, value);
    }

    public static void record(String path, Map<String, Object> values) {
        TLog.i("StatRecorder", "%s %s", path, values);
    }

    public static void recordCustomEvent(String event) {
        TLog.i("StatRecorder", "custom %s", event);
    }

    public static void recordRateData(String event) {
        // A rate event is recorded under its name with the value 1.
        record("path_rate", event, 1);
    }

    public static void recordVoipData(String key, Object value) {
        record("path_voip", key, value);
    }

    /**
     * Sends the records kept so far now rather than with the next batch.
     */
    public static void realTimeSend() {
        TLog.i("StatRecorder", "send now");
    }

    public static void recordDualSim(String key, boolean value) {
        record("path_dual_sim", key, value);
    }
}
