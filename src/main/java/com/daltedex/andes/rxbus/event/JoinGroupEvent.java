/*
 * An immutable event carrying the id of the group joined; the id is set once in the constructor.
 */
package com.daltedex.andes.rxbus.event;

/**
 * Posted on the app's event bus when the user has joined a group.
 */
public class JoinGroupEvent {
    private final String mGroupId;

    public JoinGroupEvent(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }
}
