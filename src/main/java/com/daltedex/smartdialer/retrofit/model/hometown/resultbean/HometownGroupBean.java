/*
 * Plain holder for one group's id, name, avatar, member count and an int joined flag.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * A chat group of a hometown circle, and whether the signed-in user is in it (1).
 */
public class HometownGroupBean {
    public String groupId;
    public String groupName;
    public String groupAvatar;
    public int memberCount;
    public int joined;
}
