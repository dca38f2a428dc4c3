/*
 * Implemented by code that must react when PersonalInfoManager reports a login or logout of the
 * signed-in user.
 */
package com.daltedex.andes.actionmanager.personalinfo;

public interface UserHostChangeListener {
    void onUserHostChange(boolean needRefreshIcon);
}
