/*
 * Reads total and free memory from the kernel's meminfo lines through FileUtil and formats them as
 * megabytes, kilobytes or short labels. Each reader cuts the number between the colon and "kB" and
 * parses it, leaving 0 on any failure. Free-memory readers also ask ActivityManager for available
 * memory and report the larger of the two figures.
 */
package com.daltedex.battery.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

public class MemoryUtil {

    static final String MEM_INFO_FILE = "/proc/meminfo";

    static final String KEY_TOTAL_MEM = "MemTotal:";

    static final String KEY_FREE_MEM = "MemFree:";

    /**
     * For a line "MemTotal:  3891244 kB" the substring between ':' and "kB" trims to 3891244 kB,
     * and dividing by 1024 gives 3800 M.
     */
    public static int getTotalMemoryM() {

        long result = 0;
        try {
            String line = FileUtil.readLineStartWithSpecialString(MEM_INFO_FILE, KEY_TOTAL_MEM);
            if (!TextUtils.isEmpty(line)) {
                // A missing "kB" makes indexOf return -1 and substring throw; the catch leaves
                // result at 0, so callers see 0 instead of an error.
                line = line.substring(line.indexOf(':') + 1, line.indexOf("kB")).trim();
                result = Long.parseLong(line);
            }
        } catch (Throwable ignore) {
        }
        return (int) (result / 1024);
    }

    public static int getTotalMemoryKB() {

        long result = 0;
        try {
            String line = FileUtil.readLineStartWithSpecialString(MEM_INFO_FILE, KEY_TOTAL_MEM);
            if (!TextUtils.isEmpty(line)) {
                line = line.substring(line.indexOf(':') + 1, line.indexOf("kB")).trim();
                result = Long.parseLong(line);
            }
        } catch (Throwable ignore) {
        }
        return (int) result;
    }

    public static String getTotalMemorySize() {
        int total_mem_M = getTotalMemoryM();
        // Sizes below 768 M are shown as megabytes, 768–1023 M are rounded up to "1G", and larger
        // values use one decimal place, e.g. 3800 M gives 3800/1024 = 3.71, shown as "3.7G".
        if (total_mem_M < 768) {
            return total_mem_M + "M";
        } else if (total_mem_M < 1024) {
            return "1G";
        } else {
            return String.format("%.1fG", ((float) total_mem_M) / 1024);
        }
    }

    public static int getFreeMemoryM(Context context) {
        long result = 0;
        try {
            String line = FileUtil.readLineStartWithSpecialString(MEM_INFO_FILE, KEY_FREE_MEM);
            if (!TextUtils.isEmpty(line)) {
                line = line.substring(line.indexOf(':') + 1, line.indexOf("kB")).trim();
                result = Long.parseLong(line);
            }
        } catch (Throwable ignore) {
        }

        // MemFree (kB/1024) is compared with ActivityManager's availMem (bytes/1024/1024), which
        // also counts reclaimable cache. For example, MemFree 204800 kB is 200 M, availMem 1.5 GiB
        // is 1536 M, and the result is 1536.
        result = Math.max(result / 1024, getFreeMemory(context) / 1024 / 1024);
        return (int) result;
    }

    public static int getFreeMemoryKB(Context context) {
        long result = 0;
        try {
            String line = FileUtil.readLineStartWithSpecialString(MEM_INFO_FILE, KEY_FREE_MEM);
            if (!TextUtils.isEmpty(line)) {
                line = line.substring(line.indexOf(':') + 1, line.indexOf("kB")).trim();
                result = Long.parseLong(line);
            }
        } catch (Throwable ignore) {
        }

        // Same comparison in kilobytes: availMem bytes divided once by 1024 against the raw
        // MemFree value.
        result = Math.max(result, getFreeMemory(context) / 1024);

        return (int) result;
    }

    public static String getFreeMemoryMG(Context context) {
        int free_mem_M = getFreeMemoryM(context);
        // Unlike the total-size label, there is no rounding band here: anything under 1024 M is
        // printed as megabytes, e.g. 900 gives "900M" and 1536 gives "1.5G".
        if (free_mem_M < 1024) {
            return free_mem_M + "M";
        } else {
            return String.format("%.1fG", ((float) free_mem_M) / 1024);
        }
    }

    private static long getFreeMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

}
