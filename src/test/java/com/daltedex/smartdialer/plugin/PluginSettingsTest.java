/*
 * Drives the plugin setting screens under Robolectric and checks what they change outside the
 * view. The fortune-wheel switch writes its preference and posts or cancels a notification. The
 * news lock-screen screen hides its type row, counts a shutdown and records type changes as
 * StatRecorder log lines once the activity is torn down. Each test builds the activity with
 * setup(), clicks views by id and reads the outcome back from PrefUtil, the shadow
 * NotificationManager or ShadowLog. The asserted counts assume each test starts from default
 * preference values.
 */
package com.daltedex.smartdialer.plugin;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenUtil;
import com.daltedex.smartdialer.v6.fortunewheel.notification.FortuneWheelNotifyAction;
import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginSettingsTest {
    /**
     * The Robolectric application, used here to reach the system NotificationManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fortuneWheelSwitchShowsAndCancelsItsNotification() {
        FortuneWheelSetting screen = Robolectric.buildActivity(FortuneWheelSetting.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        screen.findViewById(R.id.checkbox_enable).performClick(); // on by default: off
        // The key is read with a default of true, so the assertion passes only if the click
        // actually stored false.
        assertFalse(PrefUtil.getKeyBoolean("fortunewheel_setting_switch", true));
        // The notification is looked up by FortuneWheelNotifyAction.NOTIFICATION_ID, and it must
        // be gone while the switch is off.
        assertNull(shadowOf(manager).getNotification(FortuneWheelNotifyAction.NOTIFICATION_ID));
        screen.findViewById(R.id.checkbox_enable).performClick();
        // Switching back on must post the same notification id again.
        assertNotNull(shadowOf(manager).getNotification(FortuneWheelNotifyAction.NOTIFICATION_ID));
    }

    @Test
    public void newsLockScreenSwitchHidesTheTypeRowAndCountsTheShutdownOnLeaving() {
        ActivityController<NewsLockScreenSetting> controller = Robolectric.buildActivity(NewsLockScreenSetting.class).setup();
        NewsLockScreenSetting screen = controller.get();
        View typeRow = screen.findViewById(R.id.LinearLayout_screen_lock_type);
        // The type row starts visible because the lock screen is on by default.
        assertEquals(View.VISIBLE, typeRow.getVisibility());

        screen.findViewById(R.id.news_lockScreen_switch).performClick();
        assertFalse(LockScreenUtil.isOpen());
        assertEquals(View.GONE, typeRow.getVisibility());
        // The shutdown count is read only after the activity has been driven through pause, stop
        // and destroy, since the test expects the count to be recorded on leaving.
        controller.pause().stop().destroy();
        assertEquals(1, PrefUtil.getKeyLong("screen_lock_shutdown_times", 0));

        // This new screen starts with the lock screen still off from the part above. The first
        // click turns it back on, and the type switch then moves the status from its default of 1
        // to 2.
        NewsLockScreenSetting again = Robolectric.buildActivity(NewsLockScreenSetting.class).setup().get();
        again.findViewById(R.id.news_lockScreen_switch).performClick();
        again.findViewById(R.id.news_lockScreen_type_switch).performClick();
        assertEquals(2, PrefUtil.getKeyInt("screen_lock_status", 1));
    }

    /**
     * Opens a fresh lock-screen screen, flips the type once and destroys it, so each call yields
     * one record made on leaving.
     */
    private static void switchLockScreenType() {
        ActivityController<NewsLockScreenSetting> controller = Robolectric.buildActivity(NewsLockScreenSetting.class).setup();
        controller.get().findViewById(R.id.news_lockScreen_type_switch).performClick();
        controller.pause().stop().destroy();
    }

    @Test
    public void newsLockScreenTypeChangeIsRecordedOnLeaving() {
        switchLockScreenType(); // 1 to 2
        switchLockScreenType(); // 2 to 1
        // StatRecorder's log lines are gathered by message text. The two calls above should leave
        // one record for type 2 and one for type 1.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatRecorder")) {
            events.add(item.msg);
        }
        assertTrue(events.contains("path_lock_screen custom=native user_turn_function_type_2_in_settings"));
        assertTrue(events.contains("path_lock_screen custom=native user_turn_function_type_1_in_settings"));
    }
}
