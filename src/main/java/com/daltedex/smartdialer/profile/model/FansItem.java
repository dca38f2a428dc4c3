/*
 * Shared, mutable counts that ProfileManager.apply overwrites on each load. A count missing from
 * the server's answer becomes 0.
 */
package com.daltedex.smartdialer.profile.model;

/**
 * The profile's counts: whom the user follows, the user's fans and the flowers the user got.
 * Updated marks a new load that the counts view has not drawn yet.
 */
public class FansItem {
    public int followNumber;
    public int fansNumber;
    public int flowerCount;
    private boolean mUpdated;

    public boolean isUpdated() {
        return mUpdated;
    }

    public void setUpdated(boolean updated) {
        mUpdated = updated;
    }
}
