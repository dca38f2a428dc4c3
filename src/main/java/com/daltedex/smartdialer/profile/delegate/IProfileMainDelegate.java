/*
 * The profile screen implements this. Sub-views reach the ProfileManager through it, and the
 * ProfileManager calls notifyUserInfoChanged after each local or remote load.
 */
package com.daltedex.smartdialer.profile.delegate;

import com.daltedex.smartdialer.profile.manager.ProfileManager;

/**
 * The profile screen as its sub-views and its ProfileManager see it.
 */
public interface IProfileMainDelegate {
    ProfileManager getProfileManager();

    /**
     * The user's info has changed: the title and every sub-view are drawn again.
     */
    void notifyUserInfoChanged();

    void onBackClick();

    void onRightActionClick();
}
