/*
 * A singleton that times one page at a time. startStat notes the page and a clock reading, and
 * pauseStat records the elapsed millis and clears the page. A second pause therefore records
 * nothing, and a second start before a pause replaces the first.
 */
package com.daltedex.smartdialer.hometown.handler;

import android.app.Activity;
import android.os.SystemClock;

import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * Records how long each hometown page stays in front: from startStat to pauseStat.
 */
public class WatchTimeStatHandler {
    private static final WatchTimeStatHandler sInstance = new WatchTimeStatHandler();
    private String mPage;
    private long mStartedAt;

    public static WatchTimeStatHandler getInst() {
        return sInstance;
    }

    /**
     * @param activity the page in front, or null when the caller names none (recorded as "")
     */
    public void startStat(Activity activity) {
        mPage = activity == null ? "" : activity.getClass().getSimpleName();
        // elapsedRealtime is monotonic and unaffected by wall-clock changes; starting at 10000 and
        // pausing at 25000 records 15000.
        mStartedAt = SystemClock.elapsedRealtime();
    }

    public void pauseStat() {
        if (mPage == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("page_name", mPage);
        values.put("watch_millis", SystemClock.elapsedRealtime() - mStartedAt);
        StatRecorder.record("path_hometown_watch_time", values);
        mPage = null;
    }
}
