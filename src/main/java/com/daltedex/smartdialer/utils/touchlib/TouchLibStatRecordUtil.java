/*
 * Records one occurrence of a touchlib event under the path_touchlib statistics path.
 */
package com.daltedex.smartdialer.utils.touchlib;

import com.daltedex.smartdialer.usage.StatRecorder;

public class TouchLibStatRecordUtil {

    public static void recordEvent(String event) {
        StatRecorder.record("path_touchlib", event, 1);
    }
}
