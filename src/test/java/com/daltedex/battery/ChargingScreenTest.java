/*
 * Robolectric tests of the charging screen. open() fakes a battery on AC power, starts the screen
 * through its start() and builds it from the started intent. It then idles the main looper so the
 * first readings apply. The tests change power and level through Device, idle again to let the
 * screen react, and destroy the screen at the end.
 */
package com.daltedex.battery;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.daltedex.battery.ui.CharingSpeedUpActivity;
import com.daltedex.battery.utils.BatteryChargingManager;
import com.daltedex.battery.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<CharingSpeedUpActivity> open(int level) {
        Device.battery(app, level, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        CharingSpeedUpActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<CharingSpeedUpActivity> controller = Robolectric.buildActivity(CharingSpeedUpActivity.class, intent).setup();
        // Idles so that work posted during setup has run before the checks.
        shadowOf(app.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void chargingShowsTimeToFullAndSpinsOnceOpen() {
        ActivityController<CharingSpeedUpActivity> controller = open(50);
        CharingSpeedUpActivity activity = controller.get();

        // The time shown must equal a fresh manager's estimate for the same faked battery.
        assertEquals(TimeUtil.convertMinute2Str(new BatteryChargingManager().getChargingMinute(app)),
                ((TextView) activity.findViewById(R.id.tv_charging_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_charging_left).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_charge_over_right).getVisibility());
        // A non-null animation on the outer ring means it is spinning.
        assertNotNull(activity.findViewById(R.id.iv_charging_outside).getAnimation());

        // A second start() while the screen is open only shows the connected toast and starts
        // nothing.
        CharingSpeedUpActivity.start(app);
        assertEquals("充电已连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Unplugging and then idling must clear the ring's animation.
        Device.power(app, false);
        shadowOf(app.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.iv_charging_outside).getAnimation());
        // Destroying the screen ends it before the next test runs.
        controller.destroy();
    }

    @Test
    public void reachingFullShowsTheFullViews() {
        ActivityController<CharingSpeedUpActivity> controller = open(99);
        CharingSpeedUpActivity activity = controller.get();
        // Rising to 100 while still plugged in switches to the full views.
        Device.battery(app, 100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        shadowOf(app.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_charge_over_left).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_charge_over_right).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_charge_notover_right).getVisibility());
        controller.destroy();
    }

    @Test
    public void notChargingOnlyAsksForTheCable() {
        // Plugged 0: start() only asks for the cable and opens no screen.
        Device.battery(app, 50, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        CharingSpeedUpActivity.start(app);
        assertEquals("请连接充电线", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
