/*
 * Converts between dp, pixels and dimension resources using the display metrics of the application
 * context from BatteryEntry. Text sizes are scaled by a ratio read from the "character_size"
 * setting.
 */
package com.daltedex.battery.utils;

import android.util.Log;
import android.util.TypedValue;

import com.daltedex.battery.BatteryEntry;
import com.daltedex.smartdialer.utils.PrefRuntimeUtil;

public class DimentionUtil {

	/**
	 * Truncates the float dimension toward zero instead of rounding it.
	 */
	public static int getDimen(int id) {
		return (int) BatteryEntry.getAppContext().getResources().getDimension(id);
	}

	/**
	 * How much the chosen character size ("character_size" setting) scales text.
	 */
	private static float sTextRatio = -1;

	/**
	 * Maps "small" to 0.9 and "large" to 1.15, and any other value, including the default
	 * "normal", to 1. A 20 px dimension at "large" becomes 23.
	 */
	public static void calcuateRatio() {
		String size = PrefRuntimeUtil.getKeyString("character_size", "normal");
		sTextRatio = "small".equals(size) ? 0.9f : "large".equals(size) ? 1.15f : 1f;
	}

	public static float getTextSize(int id) {
		// The negative start value means not yet read, so the setting is read once; after a
		// change, calcuateRatio must be called again.
		if (sTextRatio < 0) {
			calcuateRatio();
		}
		return BatteryEntry.getAppContext().getResources().getDimension(id) * sTextRatio;
	}

	public static int dp2px(float dpValue) {
		final float scale = BatteryEntry.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 11 dp at density 1.5 gives
		// 16.5 + 0.5, which is 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dp2px(float dpValue, float scale) {
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Unlike the float overloads, this one truncates the result of applyDimension with no
	 * rounding.
	 */
	public static int dp2px(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				BatteryEntry.getAppContext().getResources().getDisplayMetrics());
	}

	public static int px2dp(int px) {
		Log.i("px2dp", BatteryEntry.getAppContext().getResources().getDisplayMetrics().density + "");
		// Integer division result truncated: 17 px at density 1.5 gives 11 dp.
		return (int) (px / BatteryEntry.getAppContext().getResources()
				.getDisplayMetrics().density);
	}

	public static int mPx2dp(int px) {
		return px2dp(px);
	}

	/**
	 * The screen's width in pixels.
	 */
	public static int getFullWidth() {
		return BatteryEntry.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}
}
