/*
 * Both methods record under the lock-screen stat path and differ only in the key the event is
 * stored under: type or custom.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import com.daltedex.smartdialer.usage.StatRecorder;

/**
 * Records the lock screen's events.
 */
public class LockScreenEventCollector {

    public static void recordWithType(String event) {
        StatRecorder.record("path_lock_screen", "type", event);
    }

    public static void customEvent(String event) {
        StatRecorder.record("path_lock_screen", "custom", event);
    }
}
