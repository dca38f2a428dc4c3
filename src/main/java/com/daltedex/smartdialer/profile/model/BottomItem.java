/*
 * Filled in place by the profile screen's ProfileManager and read by the bottom bar.
 */
package com.daltedex.smartdialer.profile.model;

import android.text.TextUtils;

/**
 * What the profile's bottom bar shows: the follow state toward the user (0 none, 1 followed,
 * 2 mutual) and the chat entry. Updated marks a new load that the bar has not drawn yet.
 */
public class BottomItem {
    public String userId;
    public boolean isHost;
    public int followType;
    public String skillId;
    private boolean mUpdated;

    /**
     * Empty until a load sets userId. A null or "" id both count as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(userId);
    }

    public boolean isUpdated() {
        return mUpdated;
    }

    public void setUpdated(boolean updated) {
        mUpdated = updated;
    }
}
