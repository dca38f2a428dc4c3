package com.daltedex.smartdialer.usage;

import com.daltedex.base.tplog.TLog;

/**
 * Records a usage event: a value for a key under a path.
 */
public class StatRecorder {

    public static void record(String path, String key, Object value) {
        TLog.i("StatRecorder", "%s %s=%s", path, key, value);
    }
}
