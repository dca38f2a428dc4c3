/*
 * Data holder for one invite way. Its packageId decides how InviteShareUtils shares it and
 * identifies its row in TasksUIAdapter. reward is the only field with a setter, cleared once that
 * share has been rewarded.
 */
package com.daltedex.smartdialer.v6.signInPackage.model.resultbean;

/**
 * A way to invite friends (WeChat, timeline, QQ …) with what it shares and the reward it shows.
 */
public class InviteTypeBean {
    private String name;
    private String packageId;
    private String reward;
    private ShareContent shareContent;

    public static class ShareContent {
        public String title;
        public String content;
        public String targetUrl;
        public String imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }
}
