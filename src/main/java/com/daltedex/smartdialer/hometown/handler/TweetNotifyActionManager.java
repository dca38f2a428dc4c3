/*
 * A stateless singleton for the unread likes-and-comments notice. clearTweetNotifyMessage cancels
 * the posted notification by its fixed id and stores zero as the unread count in preferences.
 */
package com.daltedex.smartdialer.hometown.handler;

import android.app.NotificationManager;
import android.content.Context;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;

/**
 * The notification that tells of new likes and comments on the user's tweets, and the count of
 * those not seen yet.
 */
public class TweetNotifyActionManager {
    /**
     * Whoever posts the notification must use this same id, or cancel removes nothing.
     */
    public static final int NOTIFICATION_ID = 0x7e57;
    public static final String PREF_UNREAD_COUNT = "hometown_tweet_notify_unread_count";
    private static final TweetNotifyActionManager sInstance = new TweetNotifyActionManager();

    public static TweetNotifyActionManager getInstance() {
        return sInstance;
    }

    /**
     * The messages were seen: removes the notification and zeroes the count.
     */
    public void clearTweetNotifyMessage() {
        NotificationManager manager = (NotificationManager) TPApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; in that case only the stored count is reset.
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        PrefUtil.setKey(PREF_UNREAD_COUNT, 0);
    }
}
