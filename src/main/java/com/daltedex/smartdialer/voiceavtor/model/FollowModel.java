/*
 * A row's fields are only read here, except follow, which setFollow changes so a row can show the
 * status that a follow or unfollow call returned.
 */
package com.daltedex.smartdialer.voiceavtor.model;

/**
 * A row of a follow or fans list: the user, where the follow came from, and how the signed-in
 * user and that user follow each other (2 both ways, 1 the signed-in user follows, 0 not).
 */
public class FollowModel {
    private String userId;
    private String nickName;
    private String from;
    private String headImageUrl;
    /**
     * Uses the same values as the status that followUser and unFollow emit, so their result can be
     * stored here directly.
     */
    private int follow;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFrom() {
        return from;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }
}
