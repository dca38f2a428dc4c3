package com.daltedex.battery.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /**
     * Suffixes in the order days, hours, minutes, seconds, matching the value array in
     * convertSeconds2Str.
     */
    private static final String[] UNIT_DESC = {"天", "小时", "分钟", "秒"};
    /**
     * Suffixes for hours and minutes. The hour suffix carries two trailing spaces to separate it
     * from the minutes.
     */
    private static final String[] UNIT_MUNITE = {"小时  ", "分钟"};

    /**
     * Converts a time in minutes to a string in the format: "xx hours xx minutes"
     *
     * @param min time in minutes
     * @return the formatted string
     */
    public static String convertMinute2Str(long min) {
        StringBuilder sb = new StringBuilder();
        // Hours are not wrapped at 24. For example, 140 gives 2 hours and 20 minutes, and 1500
        // gives 25 hours and 0 minutes.
        long[] arr = {TimeUnit.MINUTES.toHours(min), TimeUnit.MINUTES.toMinutes(min)%60};
        for (int i = 0; i < arr.length; i++) {
            sb.append(arr[i]);
            sb.append(UNIT_MUNITE[i]);
        }
        return sb.toString();
    }

    /**
     * Converts a time in seconds to a string in the format: "x days x hours x minutes X seconds"
     *
     * @param sec time in seconds
     * @return the formatted string, units with a zero value are left out
     */
    public static String convertSeconds2Str(long sec) {
        StringBuilder sb = new StringBuilder();
        // Each unit is the remainder after the larger units. For 33680: 0 days, 9 hours (32400 s),
        // 21 minutes (1260 s) and 20 seconds.
        long[] arr = {TimeUnit.SECONDS.toDays(sec), TimeUnit.SECONDS.toHours(sec)%24, TimeUnit.SECONDS.toMinutes(sec)%60, TimeUnit.SECONDS.toSeconds(sec)%60};
        for (int i = 0; i < arr.length; i++) {
            // Zero units are skipped, so an input of 0, or any negative input, returns an empty
            // string.
            if (arr[i] > 0) {
                sb.append(arr[i]);
                sb.append(UNIT_DESC[i]);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        System.out.println(convertMinute2Str(140));
        System.out.println(convertSeconds2Str(33680));
    }

    /***
     *Calculate the time to use mobile phone through the application
     * @param map running app processes
     * @return estimated minutes
     */
    public static long calculateMinutes(HashMap<String, ProcessUtil.AppProcessInfo> map){
        long result = 0;
        if(null == map || map.size() == 0){
            // A null or empty map still yields the 5-minute base.
            result = 5;
        }else{
            result = 5;
            // Each entry adds a fixed amount chosen by its package name; unlisted packages add 15.
            // For example, one listed package worth 30 plus one unlisted package gives 5 + 30 + 15
            // = 50.
            for (Map.Entry<String, ProcessUtil.AppProcessInfo> entry : map.entrySet()) {
                String packageName = entry.getValue().getPackageName();
                if("com.tencent.mm".equals(packageName)){
                    result += 30;
                }else if("com.taobao.taobao".equals(packageName)){
                    result += 25;
                }else if("com.eg.android.AlipayGphone".equals(packageName)){
                    result += 30;
                }else if("com.autonavi.minimap".equals(packageName)){
                    result += 35;
                }else if("com.jingdong.app.mall".equals(packageName)){
                    result += 25;
                }else if("com.ss.android.article.news".equals(packageName)){
                    result += 27;
                }else{
                    result += 15;
                }
            }
        }
        return result;
    }
}
