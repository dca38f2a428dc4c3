/*
 * One element of UserLevelOverview's week list; the day name and the watch time are strings, and
 * the two flags are ints.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * One day of the week's watch time: its name, the time watched, whether it is today (1) and
 * whether anything was watched (1).
 */
public class LatestWeekSomedaySummary {
    public String someday;
    public String watchTime;
    public int isToday;
    public int hasData;
}
