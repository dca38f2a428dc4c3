/*
 * Nested in TaskCenterAllTasksBean. The level and the rights are strings, and the week is a list
 * of LatestWeekSomedaySummary entries.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.util.List;

/**
 * The user's level, its rights and picture, and the last seven days' watch time.
 */
public class UserLevelOverview {
    public String userLevel;
    public String userRights;
    public String levelPic;
    public List<LatestWeekSomedaySummary> latestWeekSomedaySummaries;
}
