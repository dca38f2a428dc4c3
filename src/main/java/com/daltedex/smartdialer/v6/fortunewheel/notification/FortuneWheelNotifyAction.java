/*
 * Names the single id the fortune wheel notification is posted under, and removes that
 * notification through the system NotificationManager taken from ModelManager's context.
 */
package com.daltedex.smartdialer.v6.fortunewheel.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.daltedex.smartdialer.model.ModelManager;

/**
 * What the fortune wheel's notification does.
 */
public class FortuneWheelNotifyAction {
    public static final int NOTIFICATION_ID = 0x7f0e0101;

    public static void cancelNotification() {
        ((NotificationManager) ModelManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
