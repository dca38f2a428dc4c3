/*
 * The lock screen counts as open until it is first closed, because the preference defaults to
 * true.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * Whether the news lock screen is on, and who turned it on or off.
 */
public class LockScreenUtil {
    public static final String KEY_OPEN = "news_lock_screen_open";

    public static boolean isOpen() {
        return PrefUtil.getKeyBoolean(KEY_OPEN, true);
    }

    public static void openLockScreen(String from) {
        PrefUtil.setKey(KEY_OPEN, true);
        // The event text joins the action and the source with a space; for example, from settings
        // gives open settings.
        LockScreenEventCollector.recordWithType("open " + from);
    }

    public static void closeLockScreen(String from) {
        PrefUtil.setKey(KEY_OPEN, false);
        LockScreenEventCollector.recordWithType("close " + from);
    }
}
