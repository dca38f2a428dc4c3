/*
 * Minutes are never split into hours, so 3725 gives 62:05; seconds always show two digits.
 */
package com.daltedex.smartdialer.hometown.utils;

import java.util.Locale;

/**
 * Video lengths as shown.
 */
public class VideoUtils {

    /**
     * Seconds as "m:ss" (e.g. 75 → "1:15").
     */
    public static String durationToStr(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
