/*
 * Reads battery state from the sticky battery-changed broadcast and turns it into numbers or
 * status labels. Each getter fetches a fresh intent and falls back to 0, false or a default label
 * when none is returned. Capacity and per-hour draw come by reflection from the platform's
 * internal power profile. The runtime estimates divide the charged share of capacity by that draw.
 */
package com.daltedex.battery.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryUtil {
    public static final IntentFilter BatteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * Registering a null receiver registers nothing and only returns the current sticky intent, or
     * null if none has been sent.
     */
    public static Intent getBatteryIntent(Context context) {
		return context.registerReceiver(null, BatteryFilter);
	}

	public static int getBatteryLevel(Context context) {
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		}
		return 0;
	}

	public static int getBatteryScale(Context context) {
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			return batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		}
		return 0;
	}

	/**
	 * Level scaled to 0 to 100 with integer division; for example level 45 of scale 50 gives 90. A
	 * missing or zero scale yields 0 rather than a division.
	 */
	public static int getCapacityPercent(Context context) {
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			if (scale > 0) {
				return level * 100 / scale;
			}
		}
		return 0;
	}

	/**
	 * Starts at 3500 and keeps that value if the reflective lookup or the cast throws, so callers
	 * always get a positive capacity.
	 */
	public static double getBatteryCapacity(Context context) {
        double mBatteryCapacity = 3500;

		try {
			Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
					.getConstructor(Context.class).newInstance(context);

			mBatteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getBatteryCapacity").invoke(powerProfile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBatteryCapacity;
	}

	/**
	 * Sums the average draw for screen, idle CPU, wifi, GPS, Bluetooth, radio and audio into one
	 * figure used as hourly consumption. If any lookup throws, the sum is skipped and 0 is
	 * returned.
	 */
	public static double getBatteryCapacityExpendOneHour(Context context) {
        double mAveragePower = 0;

		try {
			Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
					.getConstructor(Context.class).newInstance(context);

			// screen
			double mScreen = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "screen.on");

			// cpu
			double mCpu = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "cpu.idle");

			// wifi on
			double mWifi = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "wifi.on");

			// gps on
			double mGps = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "gps.on");

			// bluetooth
			double mBluetooth = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "bluetooth.on");

			// radio
			double mPho = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "radio.on");
			// music
			double mMusic = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "dsp.audio");
			// movie (queried but not part of the sum)
			double mMovie = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "dsp.video");

			mAveragePower = mScreen + mCpu + mWifi + mGps + mBluetooth + mPho + mMusic;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mAveragePower;
	}

	// battery health
	public static String getBatteryHealthStatus(Context context) {
        // Returned unchanged when no intent arrives or the health code matches none of the cases.
        String retStatus = "良好";
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			switch (health) {
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				retStatus = "未知状态";
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				retStatus = "电池健康";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				retStatus = "电池过热";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				retStatus = "电池损坏";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				retStatus = "电池电压过大";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				retStatus = "未明示故障";
				break;
			case BatteryManager.BATTERY_HEALTH_COLD:
				retStatus = "电池温度低";
				break;
			}
		}
		return retStatus;
	}

	// battery status
	public static String getBatteryStatus(Context context) {
        String retStatus = "未知";
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			switch (status) {
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				retStatus = "未知";
				break;
			case BatteryManager.BATTERY_STATUS_CHARGING:
				retStatus = "电池充电中";
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				retStatus = "电池放电中";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				retStatus = "电池未充电";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				retStatus = "电池充满";
				break;
			}
		}
		return retStatus;
	}

	// battery temperature
	public static float getBatteryTemperature(Context context) {
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			// The extra is in tenths of a degree Celsius, so 305 becomes 30.5.
			return temperature / 10.0f;
		}
		return 0;
	}

	// battery voltage
	public static float getBatteryVoltage(Context context) {
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			// The extra is in millivolts, so 4200 becomes 4.2 volts.
			return voltage / 1000.0f;
		}
		return 0;
	}

	// isCharging
	public static boolean isCharging(Context context) {
		Intent batteryIntent = getBatteryIntent(context);
		if (batteryIntent != null) {
			// -1 as the default keeps a missing extra on the not-charging side, since only a
			// positive plug code counts.
			int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// 是否在充电
			return plugged > 0;
		}
		return false;
	}

	// charging type
	public static int getChargingType(Context context) {
		// Maps the plug source to 1 for AC, 2 for USB and 3 for anything else, including
		// unplugged; BatteryChargingManager picks its divisor from these codes.
		Intent batteryIntent = getBatteryIntent(context);
		int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

		// 是否交流电充电
		boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;

		if (acCharge) {
			return 1;
		} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			return 2;
		}

		return 3;
	}

	public static long calculateAvaiableMinutes(Context context) {
		// Charged share times capacity over hourly draw, in minutes: level 50, capacity 3000 and
		// draw 300 give 0.5 * 3000 / 300 * 60 = 300. A zero draw gives an infinite double, which
		// the long cast clamps.
		double avaiable = getBatteryLevel(context) / 100.0 * getBatteryCapacity(context)
				/ getBatteryCapacityExpendOneHour(context) * 60;
		Log.i("calculateAvaiable:", "res:" + (avaiable));
		return (long) avaiable;
	}

	public static long calculateAvaiableMinutes(Context context, int percent) {
		double capacity = getBatteryCapacity(context);
		double expendOneHour = getBatteryCapacityExpendOneHour(context);
		// Same formula as the overload above, but for a percent the caller supplies, so a target
		// level can be projected without reading the current one.
		double avaiable = (percent / 100.0) * capacity / expendOneHour * 60;
		Log.i("calculateAvaiable:", "percent:" + (percent / 100.0) + ",capacity:" + capacity
				+ ",expendOneHour:" + expendOneHour + ",avaiable:" + ((percent / 100.0) * capacity / expendOneHour));
		Log.i("calculateAvaiable:", "res:" + (avaiable));
		return (long) avaiable;
	}

	// battery health
	public static String getBatteryHealthStatus(int health) {
        // Same mapping as the intent-based overload, for callers that already hold a health code.
        String retStatus = "良好";
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			retStatus = "未知状态";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			retStatus = "电池健康";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			retStatus = "电池过热";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			retStatus = "电池损坏";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			retStatus = "电池电压过大";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			retStatus = "未明示故障";
			break;
		case BatteryManager.BATTERY_HEALTH_COLD:
			retStatus = "电池温度低";
			break;
		}
		return retStatus;
	}

	public static long getCapacity() {
		return 0;
	}
}
