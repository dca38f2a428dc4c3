/*
 * Converts an instant, or an "HH:mm[:ss]" text, to its number of seconds since midnight.
 */
package com.daltedex.feedsnews.util;

import java.util.Calendar;

/**
 * Times of day as seconds since local midnight.
 */
public class TimeUtil {

    public static int timemillisToSecondOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Fields are read in the device's default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /**
     * @param time "HH:mm" or "HH:mm:ss"
     */
    public static int timeToSecondOfDay(String time) {
        String[] parts = time.trim().split(":");
        int seconds = 0;
        for (int i = 0; i < 3; i++) {
            // Each pass multiplies by 60 and adds the next part, with missing parts counting as 0:
            // "8:30" gives 8, then 510, then 30600; parts past the third are ignored, and
            // non-numbers throw NumberFormatException.
            seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return seconds;
    }
}
