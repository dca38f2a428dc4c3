/*
 * Robolectric tests for the battery repair screen. open() fakes battery readings, starts the
 * screen through its own start() and builds the activity from the intent that start() launched.
 * The tests advance the main looper so the score can count up, and read row texts through text().
 * They check the score, status word and message before and after a repair. They also check that
 * overlapping fades and destroying the screen raise no failure.
 */
package com.daltedex.battery;

import android.app.Application;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltedex.battery.ui.BatteryPepairActivity;
import com.daltedex.battery.view.gradualView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class BatteryRepairTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private BatteryPepairActivity open(int level, int health) {
        // The third argument 0 means not plugged. 315 and 4200 are tenths of a degree and
        // millivolts, shown as 31.5°C and 4.2V.
        Device.battery(app, level, 0, health, 315, 4200);
        BatteryPepairActivity.start(app);
        // Building from the started intent runs the screen with the same intent the app itself
        // would use.
        return Robolectric.buildActivity(BatteryPepairActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        // The score and message ids name the text views themselves, and findViewById on a view
        // returns that view when the id matches. Every other id names a row whose value sits in
        // its text_progress child.
        return ((TextView) root.findViewById(id).findViewById(
                id == R.id.text_battery_point || id == R.id.text_battery_problem ? id : R.id.text_progress)).getText().toString();
    }

    @Test
    public void checkScoresTheBatteryThenRepairRescores() throws Exception {
        BatteryPepairActivity activity = open(80, BatteryManager.BATTERY_HEALTH_GOOD);
        View root = activity.getWindow().getDecorView();
        assertEquals("80%", text(root, R.id.rpi_electric_quantity));
        assertEquals("31.5°C", text(root, R.id.rpi_temperature));
        assertEquals("4.2V", text(root, R.id.rpi_voltage));

        // (32 for the charge + 20 for good health + 40 for no running apps) * 0.85 on the first check
        // the score counts up over score / 10 seconds after half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The expected 78 is 92 × 0.85 = 78.2 cut down, not rounded; the third test's 23 from 23.8
        // agrees.
        assertEquals("78", text(root, R.id.text_battery_point));
        assertEquals("良", text(root, R.id.rpi_status));
        assertEquals("检测完成！电池状态很好！", text(root, R.id.text_battery_problem));

        // The message switches as soon as the click happens, before the rescore is done.
        activity.findViewById(R.id.text_repair_right_off).performClick();
        assertEquals("正在修复中，请稍后", text(root, R.id.text_battery_problem));
        // the rescore on its own thread shows its status, then the score counts up
        waitFor(() -> "优".equals(text(root, R.id.rpi_status)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("修复完成！电池状态很好！", text(root, R.id.text_battery_problem));
        // The rescore drops the 0.85 factor, so the same 92 points show in full.
        assertEquals("92", text(root, R.id.text_battery_point));
        assertEquals("优", text(root, R.id.rpi_status));

        // The title's left icon closes the screen.
        activity.findViewById(R.id.iv_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewFadeReplacesTheRunningOneAndClosingStopsIt() {
        ActivityController<BatteryPepairActivity> screen = Robolectric.buildActivity(BatteryPepairActivity.class).setup();
        // No battery readings are faked here; only the fade view is exercised.
        gradualView fade = screen.get().findViewById(R.id.gradualView);

        // the check's fade (red to blue) still runs when the repair's (blue to green) starts
        fade.StartAnimator(0xFFDF4961, 0xFF1561D3, 5000, null);
        // Starting the second fade while the first is still running must not fail.
        fade.StartAnimator(0xFF1561D3, 0xFF006A57, 6000, null);
        screen.pause().stop().destroy();
        // Seven seconds outlast both fades (5 s and 6 s), so any callback left after destroy runs
        // within this idle. The test has no assertion and passes when nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    @Test
    public void lowHotAndBusyBatteryScoresBadly() throws Exception {
        String[] apps = new String[12];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = "com.example.app" + i;
        }
        // Twelve fake running apps earn the lowest app share, 10 points instead of 40.
        OptimizeProcessTest.runApps(app, apps);
        BatteryPepairActivity activity = open(20, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        View root = activity.getWindow().getDecorView();

        // (8 + 10 for overheating + 10 for 12 apps) * 0.85
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 20% charge gives 8 points, so the expected figures follow 0.4 points per percent, as 80%
        // gave 32. Then 28 × 0.85 = 23.8, which shows as 23.
        assertEquals("23", text(root, R.id.text_battery_point));
        assertEquals("差", text(root, R.id.rpi_status));
        assertEquals("电池状态异常，建议立即修复", text(root, R.id.text_battery_problem));
    }
}
