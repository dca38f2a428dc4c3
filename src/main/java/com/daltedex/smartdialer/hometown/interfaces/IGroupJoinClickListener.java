/*
 * Only the group's id is passed; looking the group up is left to the implementer.
 */
package com.daltedex.smartdialer.hometown.interfaces;

/**
 * Told when the user asks to join a group.
 */
public interface IGroupJoinClickListener {
    void onJoinGroupClick(String groupId);
}
