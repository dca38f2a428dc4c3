/*
 * Posts the fortune wheel notification through one shared instance.
 * showNotificationOnCertainConditions returns early when the stored switch is off. Otherwise it
 * makes sure the notification channel exists, wraps a web-page intent in a PendingIntent, and
 * posts the notification under FortuneWheelNotifyAction.NOTIFICATION_ID, so
 * FortuneWheelNotifyAction.cancelNotification can take it away.
 */
package com.daltedex.smartdialer.v6.fortunewheel.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.zenvafen.matrix_battery.R;

/**
 * Shows the fortune wheel's notification, which opens the wheel's page, while its setting is on.
 */
public class FortuneWheelNotifyManager {
    private static final String CHANNEL = "fortune_wheel";
    private static final FortuneWheelNotifyManager sInstance = new FortuneWheelNotifyManager();

    public static FortuneWheelNotifyManager getInst() {
        return sInstance;
    }

    public void showNotificationOnCertainConditions() {
        // The default of true means the notification is shown when the switch was never saved.
        if (!PrefUtil.getKeyBoolean("fortunewheel_setting_switch", true)) {
            return;
        }
        Context context = ModelManager.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification whose channel does not exist is not shown, so the
            // channel is created first; creating it again on later calls keeps the same id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "幸运转盘", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent and
        // refresh its intent rather than pile up new ones.
        PendingIntent open = PendingIntent.getActivity(context, 0, IntentUtil.viewLinkInOurWebPage(
                ServicePrefManager.getInst().getWebBase() + "fortunewheel.html", "幸运转盘", true, false, false),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posting under a fixed id replaces an earlier copy instead of adding a second one, and
        // setAutoCancel removes it when tapped.
        manager.notify(FortuneWheelNotifyAction.NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon_dialer)
                .setContentTitle("幸运转盘")
                .setContentText("今天的转盘机会还没用，快来转一转")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
