/*
 * Robolectric tests of the launcher's battery tab. launch() fakes a battery, starts the launcher
 * activity from the package's launch intent and idles so the tab has drawn its readings.
 * nextScreen() reads the class of the next started activity, so tests that follow later screens
 * first drain the permission dialog that launch starts. The tests cover the time text, wave level
 * and colour band, and the word under each image button. They also cover where each button leads,
 * the reaction to plugging in, keeping one battery receiver after the view is recreated, and
 * adding the optimising minutes only once.
 */
package com.daltedex.battery;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daltedex.battery.ui.BatteryPepairActivity;
import com.daltedex.battery.ui.CharingSpeedUpActivity;
import com.daltedex.battery.ui.DialogPremissionActivity;
import com.daltedex.battery.ui.MainBatteryFragment;
import com.daltedex.battery.ui.OptimizeProcessActivity;
import com.daltedex.battery.ui.PowerSaveSettingActivity;
import com.daltedex.battery.utils.BatteryUtil;
import com.daltedex.battery.utils.TimeUtil;
import com.daltedex.battery.view.WaveProgressView;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainBatteryScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private TPDTabActivity launch(int level, int plugged) {
        Device.battery(app, level, plugged, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        // Uses the package's launch intent, so the activity runs with the same intent the launcher
        // gives it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<TPDTabActivity> controller = Robolectric.buildActivity(TPDTabActivity.class, intent).setup();
        shadowOf(app.getMainLooper()).idle();
        return controller.get();
    }

    private Class<?> nextScreen() {
        return classOf(shadowOf(app).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Turns the intent's component name back into a class; a missing class fails the test
            // as an assertion.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherShowsTheBatteryScreenWithTimeWaveAndBand() {
        TPDTabActivity activity = launch(64, 0);

        // Both entry points must hand out the same application context.
        assertSame(TPApplication.getAppContext(), BatteryEntry.getAppContext());
        assertEquals(TimeUtil.convertMinute2Str(BatteryUtil.calculateAvaiableMinutes(app)),
                ((TextView) activity.findViewById(R.id.tv_available_time)).getText().toString());
        // With plugged 0, the lead text is the draining one.
        assertEquals("正在耗电，预计可用", ((TextView) activity.findViewById(R.id.tv_battery_pre_text)).getText().toString());
        WaveProgressView wave = activity.findViewById(R.id.wave_progress_bar);
        // Reads the wave's private mValue, which carries the percent as given.
        assertEquals(64, (int) ReflectionHelpers.getField(wave, "mValue"));
        assertEquals(Color.parseColor("#00967b"), ((Button) activity.findViewById(R.id.btn_fix)).getCurrentTextColor());
        // permissions are missing, so the permission dialog comes up
        assertEquals(DialogPremissionActivity.class, nextScreen());
    }

    @Test
    public void imageButtonsShowTheirWords() {
        TPDTabActivity activity = launch(64, 0);
        int[] buttons = {R.id.btn_charging_speedup, R.id.btn_power_save, R.id.btn_battery_fix};
        String[] words = {"充电加速", "省电模式", "电池修复"};
        for (int i = 0; i < buttons.length; i++) {
            // Each image button shares a frame with its word, which is the frame's second child.
            ViewGroup frame = (ViewGroup) activity.findViewById(buttons[i]).getParent();
            TextView word = (TextView) frame.getChildAt(1);
            assertTrue(word.isShown());
            assertEquals(words[i], word.getText().toString());
        }
    }

    @Test
    public void colourBandFollowsThePercent() {
        assertEquals(Color.parseColor("#eb556e"), ((Button) launch(30, 0).findViewById(R.id.btn_fix)).getCurrentTextColor());
        // 60% is blue and 64% is green, so a band edge lies above 60 and at most 64; 30% falls in
        // the red band.
        assertEquals(Color.parseColor("#4389f2"), ((Button) launch(60, 0).findViewById(R.id.btn_fix)).getCurrentTextColor());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        TPDTabActivity activity = launch(64, 0);
        // Drains the permission dialog started at launch, so the following reads belong to the
        // buttons.
        nextScreen();
        activity.findViewById(R.id.btn_fix).performClick();
        assertEquals(OptimizeProcessActivity.class, nextScreen());
        activity.findViewById(R.id.btn_power_save).performClick();
        assertEquals(PowerSaveSettingActivity.class, nextScreen());
        activity.findViewById(R.id.btn_battery_fix).performClick();
        assertEquals(BatteryPepairActivity.class, nextScreen());
        activity.findViewById(R.id.btn_charging_speedup).performClick();
        // Without a charger, the speed-up button shows the cable toast instead of opening a
        // screen.
        assertEquals("请连接充电线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pluggingInOpensTheChargingScreen() {
        TPDTabActivity activity = launch(64, 0);
        nextScreen();
        Device.battery(app, 64, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        // The battery broadcast is updated before the power-connected event, so the tab sees AC
        // charging when it reacts.
        Device.power(app, true);
        shadowOf(app.getMainLooper()).idle();

        assertEquals(CharingSpeedUpActivity.class, nextScreen());
        assertEquals("正在充电，预计可用", ((TextView) activity.findViewById(R.id.tv_battery_pre_text)).getText().toString());
        // The charging screen was only started, never built or destroyed, so its static running
        // flag is cleared by hand for later tests.
        ReflectionHelpers.setStaticField(CharingSpeedUpActivity.class, "isrun", false);
    }

    @Test
    public void recreatedViewKeepsOneBatteryReceiver() {
        TPDTabActivity activity = launch(64, 0);
        Fragment battery = activity.getSupportFragmentManager().getFragments().get(0);
        // commitNow runs each step at once, and detach followed by attach destroys and recreates
        // the fragment's view.
        activity.getSupportFragmentManager().beginTransaction().detach(battery).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(battery).commitNow();

        int receivers = 0;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED))) {
            // Counts only receivers whose classes are nested in MainBatteryFragment; a count of
            // one means the recreated view did not register a second.
            receivers += receiver.getClass().getEnclosingClass() == MainBatteryFragment.class ? 1 : 0;
        }
        assertEquals(1, receivers);
    }

    @Test
    public void minutesGainedByOptimisingAreAddedOnce() {
        // Static minutes from optimising, set before launch so the tab picks them up.
        OptimizeProcessActivity.mimutes = 50;
        TPDTabActivity activity = launch(64, 0);

        assertEquals(TimeUtil.convertMinute2Str(BatteryUtil.calculateAvaiableMinutes(app) + 50),
                ((TextView) activity.findViewById(R.id.tv_available_time)).getText().toString());
        // The tab resets the static value to 0, so the bonus is not added again.
        assertEquals(0, OptimizeProcessActivity.mimutes);
    }
}
