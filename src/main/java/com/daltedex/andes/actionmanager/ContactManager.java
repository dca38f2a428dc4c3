/*
 * Gives the signed-in user's id from the account preferences and builds that user's
 * HostContactItem from the record UserMetaInfoManager holds for that id, so the avatar is whatever
 * was last saved there.
 */
package com.daltedex.andes.actionmanager;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;

/**
 * The chat contacts; the host is the signed-in user.
 */
public class ContactManager {
    /**
     * Created once when the class loads; getInst always returns this same object.
     */
    private static final ContactManager sInstance = new ContactManager();

    public static ContactManager getInst() {
        return sInstance;
    }

    /**
     * Returns the empty string, not null, when no id is stored, so the lookup in
     * getHostContactItem never gets a null key.
     */
    public String getHostUserId() {
        return PrefEssentialUtil.getKeyString("account_user_id", "");
    }

    /**
     * The signed-in user as a contact, from the meta info kept for it.
     */
    public HostContactItem getHostContactItem() {
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(getHostUserId());
        return new HostContactItem(info == null ? null : info.userAvatarPath);
    }

    /**
     * The signed-in user's contact entry.
     */
    public static class HostContactItem {
        private final String mAvatarPath;

        HostContactItem(String avatarPath) {
            mAvatarPath = avatarPath;
        }

        public String getAvatarPath() {
            return mAvatarPath;
        }
    }
}
