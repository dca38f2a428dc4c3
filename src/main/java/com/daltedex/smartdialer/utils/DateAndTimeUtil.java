/*
 * Turns a past timestamp into a short relative Chinese label, and falls back to a calendar date
 * once the time is a week old.
 */
package com.daltedex.smartdialer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the app shows them.
 */
public class DateAndTimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago a time was: "刚刚", "N分钟前", "N小时前", "N天前" within a week, else its date
     * ("MM-dd" this year, "yyyy-MM-dd" before).
     */
    public static String getTimeFormatText(long timeMillis) {
        // Future times give a negative difference and so read as 刚刚. For example, 90 minutes ago
        // is 5,400,000 ms, which is under a day, so 5400000 / 3600000 = 1 gives "1小时前".
        long ago = System.currentTimeMillis() - timeMillis;
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        }
        if (ago < DAY) {
            return ago / HOUR + "小时前";
        }
        if (ago < 7 * DAY) {
            return ago / DAY + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        // Both the year test and the formatter below use the device's default time zone.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }
}
