/*
 * ProfileBaseLayout implements this, and its onDestroy forwards to the sub-view's destroy().
 */
package com.daltedex.smartdialer.profile.delegate;

/**
 * A part of the profile screen that draws the user's info.
 */
public interface IProfileSubViewDelegate {
    void onUserInfoChanged();

    void onDestroy();
}
