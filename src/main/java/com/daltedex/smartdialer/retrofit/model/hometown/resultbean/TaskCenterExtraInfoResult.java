/*
 * Holds a nested UserLevelInfoBean with a single picture field, plus an int count. The picture is
 * reached through userLevelInfoBean, which is null unless it is set.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * What the task-center entrance shows: the user's level picture and how many users withdrew
 * their rewards.
 */
public class TaskCenterExtraInfoResult {
    public UserLevelInfoBean userLevelInfoBean;
    public int rewardUserCount;

    /**
     * The user's level as a picture.
     */
    public static class UserLevelInfoBean {
        public String userLevelPic;
    }
}
