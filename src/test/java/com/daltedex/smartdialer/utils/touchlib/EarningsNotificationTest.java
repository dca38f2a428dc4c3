/*
 * Drives the permanent notification through the message-reminder settings screen. Clicking its
 * switch posts an ongoing notification under the id TouchLibUtilNoticePermanent exposes, and a
 * second click cancels it. The main looper is advanced by a fixed span of simulated time after the
 * click so queued and delayed work runs. One test waits past a minute so a periodic check stores a
 * server time in preferences.
 */
package com.daltedex.smartdialer.utils.touchlib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.daltedex.andes.chatgroup.chatUtil.ChatGroupPrefUtil;
import com.daltedex.smartdialer.settingspage.SettingsMessageReminder;
import com.daltedex.smartdialer.widget.TSwitch;
import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EarningsNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks the notification up in Robolectric's shadow notification manager by the same id the
     * notification code uses; the lookup returns null once the notification is cancelled.
     */
    private Notification shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(TouchLibUtilNoticePermanent.getNotification_id());
    }

    @Test
    public void settingsSwitchShowsAndCancelsTheOngoingNotification() {
        SettingsMessageReminder settings = Robolectric.buildActivity(SettingsMessageReminder.class).setup().get();
        TSwitch constant = settings.findViewById(R.id.message_constant_notification_switch);

        constant.performClick();
        // Advances the paused main looper by six seconds of simulated time so work the click
        // queued or delayed on the main thread has run before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Notification notification = shown();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(TouchLibUtilNoticePermanent.isChecked());

        // No looper time passes before the null check, so turning the switch off must cancel the
        // notification at once and record that the user closed it.
        constant.performClick();
        assertNull(shown());
        assertEquals(false, TouchLibUtilNoticePermanent.isUserOpenNotification());
    }

    @Test
    public void theShownNotificationChecksTheServerTimeWithinAMinute() {
        SettingsMessageReminder settings = Robolectric.buildActivity(SettingsMessageReminder.class).setup().get();
        TSwitch constant = settings.findViewById(R.id.message_constant_notification_switch);

        constant.performClick();
        // 65 seconds is past the one-minute period, so at least one check has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));

        // the minute's check stores its first time even when signed out
        assertNotEquals(0, ChatGroupPrefUtil.getKeyLong("LAST_SERVER_TIME_KEY", 0));
        // Turns the switch back off, leaving the notification cancelled when the test ends.
        constant.performClick();
    }
}
