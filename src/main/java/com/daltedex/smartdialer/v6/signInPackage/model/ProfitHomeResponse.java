/*
 * Plain data holder with public fields for the home answer. The presenter passes it to the view
 * only when resultCode is NetHandler.RESULT_OK, and TasksUIAdapter treats a null tasks or invites
 * list as empty.
 */
package com.daltedex.smartdialer.v6.signInPackage.model;

import com.daltedex.smartdialer.v6.signInPackage.model.resultbean.InviteTypeBean;

import java.util.List;

/**
 * The personal tab's home data: the sign-in switch, the user, the tasks and the invite ways.
 */
public class ProfitHomeResponse {
    public int resultCode;
    public Result result;

    public static class Result {
        public boolean signInSwitch;
        public UserInfo userInfo;
        public List<Task> tasks;
        public List<InviteTypeBean> invites;
    }

    public static class UserInfo {
        public String nickName;
    }

    /**
     * A task: its reward and where it leads (JumpCenterUtil type and path).
     */
    public static class Task {
        public String title;
        public String reward;
        /**
         * When true, the row shows a completion text instead of reward and ignores taps.
         */
        public boolean done;
        public String type;
        public String path;
    }
}
