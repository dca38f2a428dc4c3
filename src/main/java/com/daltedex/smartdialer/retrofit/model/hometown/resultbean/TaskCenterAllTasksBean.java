/*
 * Top-level task center payload. canReceiveType is a task type string like TaskBean's type, and
 * userLevelOverview nests the level and a list of LatestWeekSomedaySummary days.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.util.List;

/**
 * The task center: the user's tasks in order, which one's award can be received now, whether the
 * first-comment reward was received, and the user's level with the week's watch time.
 */
public class TaskCenterAllTasksBean {
    public List<TaskBean> allTasks;
    public String canReceiveType;
    public boolean firstComment;
    public UserLevelOverview userLevelOverview;
}
