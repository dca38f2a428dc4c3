/*
 * Robolectric tests of the battery helper rules, with no screen involved. They cover time texts,
 * minutes gained per running app, readings taken from the sticky battery broadcast, the
 * charging-time estimate and the running-app filter. Each test sets its own device state. The
 * white-list test clears the static list in finally, so later tests do not inherit it.
 */
package com.daltedex.battery;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.daltedex.battery.utils.BatteryChargingManager;
import com.daltedex.battery.utils.BatteryUtil;
import com.daltedex.battery.utils.ProcessUtil;
import com.daltedex.battery.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stub.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatteryRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeTexts() {
        // Minutes are split into hours and minutes with two spaces between them. Hours are not
        // wrapped into days, so 1500 minutes is 25 hours 0 minutes.
        assertEquals("2小时  20分钟", TimeUtil.convertMinute2Str(140));
        assertEquals("25小时  0分钟", TimeUtil.convertMinute2Str(1500));
        // 33680 s = 9 × 3600 + 21 × 60 + 20, written without spaces; zero seconds gives no text.
        assertEquals("9小时21分钟20秒", TimeUtil.convertSeconds2Str(33680));
        assertEquals("", TimeUtil.convertSeconds2Str(0));
    }

    @Test
    public void minutesGainedDependOnTheApps() {
        // A null map still yields the base 5 minutes.
        assertEquals(5, TimeUtil.calculateMinutes(null));
        HashMap<String, ProcessUtil.AppProcessInfo> apps = new HashMap<>();
        apps.put("a", new ProcessUtil.AppProcessInfo("com.autonavi.minimap"));
        apps.put("b", new ProcessUtil.AppProcessInfo("com.example.other"));
        // The base 5, plus 35 for the first listed package and 15 for the other one.
        assertEquals(5 + 35 + 15, TimeUtil.calculateMinutes(apps));
    }

    @Test
    public void batteryReadingsComeFromTheStickyBroadcast() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200);
        app.sendStickyBroadcast(battery);

        // The level is read against the scale: 45 of 50 gives 90%.
        assertEquals(90, BatteryUtil.getCapacityPercent(app));
        assertEquals(31.5f, BatteryUtil.getBatteryTemperature(app), 0.001f);
        assertEquals(4.2f, BatteryUtil.getBatteryVoltage(app), 0.001f);
        assertTrue(BatteryUtil.isCharging(app));
        // USB charging yields 2, the value of BATTERY_PLUGGED_USB.
        assertEquals(2, BatteryUtil.getChargingType(app));
        assertEquals("电池温度低", BatteryUtil.getBatteryHealthStatus(app));
    }

    @Test
    public void chargingTimeUsesTheLastRiseWhenItIsShorter() {
        Device.battery(app, 80, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        BatteryChargingManager manager = new BatteryChargingManager();
        int byCapacity = manager.getDefaultChargingMinute(app);
        // With no records, the estimate is the 20% of capacity still missing, times 60, over 1200.
        assertEquals((int) (BatteryUtil.getBatteryCapacity(app) * 0.2) * 60 / 1200, byCapacity);

        manager.addRecord(new BatteryChargingManager.BatteryRecord(0, 78));
        manager.addRecord(new BatteryChargingManager.BatteryRecord(1000, 79));
        manager.addRecord(new BatteryChargingManager.BatteryRecord(1500, 79));
        manager.addRecord(new BatteryChargingManager.BatteryRecord(91000, 80));
        // 90 s for the last 1%, 20% to go
        assertEquals(Math.min(30, byCapacity), manager.getChargingMinute(app));
        // A later drop in level does not change the estimate.
        manager.addRecord(new BatteryChargingManager.BatteryRecord(95000, 79));
        assertEquals(Math.min(30, byCapacity), manager.getChargingMinute(app));
    }

    @Test
    public void runningAppsLeaveOutThisAppSystemProcessesAndTheWhiteList() {
        // This app's own package and a system process are started alongside the two ordinary
        // packages.
        OptimizeProcessTest.runApps(app, app.getPackageName(), "system_server", "com.example.kept", "com.example.spared");
        ProcessUtil.addWhiteList(new ProcessUtil.AppProcessInfo("com.example.spared"));
        try {
            // Only the package that is neither built in nor white-listed remains.
            assertEquals("[com.example.kept]", ProcessUtil.getRunningAppsList(app).keySet().toString());
        } finally {
            ProcessUtil.clearWhiteList();
        }
    }
}
