package com.daltedex.andes.actionmanager;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;

/**
 * The chat contacts; the host is the signed-in user.
 */
public class ContactManager {
    private static final ContactManager sInstance = new ContactManager();

    public static ContactManager getInst() {
        return sInstance;
    }

    public String getHostUserId() {
        return PrefEssentialUtil.getKeyString("account_user_id", "");
    }
}
