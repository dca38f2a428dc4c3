/*
 * Checks the two special grants that the permission guide screen leads the user to.
 */
package com.daltedex.permission.utils.callershow;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

public class CallerShowUtils {

    /**
     * True once the user has let the app write system settings (the screen timeout) and change
     * the ringer under Do Not Disturb, as the power-save modes do.
     */
    public static boolean allPermissionAllow(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both checks exist only from Android 6 (API 23); the second runs only when the first
        // passes.
        return Settings.System.canWrite(context) && manager.isNotificationPolicyAccessGranted();
    }
}
