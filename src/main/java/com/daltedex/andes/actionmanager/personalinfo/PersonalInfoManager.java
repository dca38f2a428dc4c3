/*
 * Keeps a list of UserHostChangeListener and calls each of them whenever the account layer reports
 * a login or a logout, both with needRefreshIcon true. The single instance registers with
 * AccountUtil in its constructor, so listening starts when the class is first used.
 */
package com.daltedex.andes.actionmanager.personalinfo;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.account.IAccountListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the signed-in user changes.
 */
public class PersonalInfoManager {
    private static final PersonalInfoManager sInstance = new PersonalInfoManager();
    /**
     * A copy-on-write list lets a listener register or unregister while notifyUserHostChange is
     * looping, without breaking the loop.
     */
    private final List<UserHostChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private PersonalInfoManager() {
        AccountUtil.registerListener(new IAccountListener() {
            @Override
            public void onLoginSuccess(String loginFrom) {
                notifyUserHostChange(true);
            }

            @Override
            public void onLogoutSuccess(boolean isSwitchAccount) {
                notifyUserHostChange(true);
            }
        });
    }

    public static PersonalInfoManager getInst() {
        return sInstance;
    }

    public void registerUserHostChangeListener(UserHostChangeListener listener) {
        // The contains check keeps a listener from being called twice for one change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterUserHostChangeListener(UserHostChangeListener listener) {
        mListeners.remove(listener);
    }

    public void notifyUserHostChange(boolean needRefreshIcon) {
        for (UserHostChangeListener listener : mListeners) {
            listener.onUserHostChange(needRefreshIcon);
        }
    }
}
