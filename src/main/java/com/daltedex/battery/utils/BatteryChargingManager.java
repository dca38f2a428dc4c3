/*
 * Estimates the minutes left until a full charge from percent readings that callers feed in
 * through addRecord. getChargingMinute starts from a default based on the unfilled capacity and
 * the charger type. Once three or more readings are held, it uses the charge rate between the two
 * newest readings when that gives a smaller figure. The answer is kept in lastChargingMinute and
 * reused when the newest readings show no gain.
 */
package com.daltedex.battery.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BatteryChargingManager {
	List<BatteryRecord> listRecords;
	int lastChargingMinute;

	public BatteryChargingManager() {
		listRecords = new ArrayList<BatteryChargingManager.BatteryRecord>();
		lastChargingMinute = 0;
	}

	/**
	 * A reading with the same percent as the newest stored one is dropped, so each entry's
	 * timestamp marks when its percent was first seen.
	 */
	public void addRecord(BatteryRecord record) {
		if (listRecords.size() >= 1
				&& (listRecords.get(listRecords.size() - 1).percent == record.percent)) {
			return;
		}
		listRecords.add(record);
	}

	public void clearRecord() {
		listRecords.clear();
	}

	public static class BatteryRecord {
		public BatteryRecord(long timestamp, int percent) {
			this.timestamp = timestamp;
			this.percent = percent;
		}

		public long timestamp;
		public int percent;
	}

	/**
	 * Example: capacity 3000 at level 50 of scale 100 leaves 1500 unfilled; with charging type 1
	 * the divisor is 1200, so 1500 * 60 / 1200 gives 75 minutes.
	 */
	public int getDefaultChargingMinute(Context context) {
		int chargingType = BatteryUtil.getChargingType(context);

		int watt = 0;
		if (chargingType == 1) {
			// AC
			watt = 1200;
		} else if (chargingType == 2) {
			// USB
			watt = 800;
		} else {
			watt = 1000;
		}

		return ((getAvaiableCapacity(context) * 60) / watt);
	}

	public int getChargingMinute(Context context) {
		int defaultMinute = getDefaultChargingMinute(context);
		int minuteTemp = defaultMinute;
		
		Log.d("getChargingMinute", "getDefaultChargingMinute:" + defaultMinute);
		if (listRecords.size() >= 3) {
			BatteryRecord recordLast = listRecords.get(listRecords.size() - 1);
			BatteryRecord recordBefore = listRecords.get(listRecords.size() - 2);
			int offsetPercent = recordLast.percent - recordBefore.percent;
			int offsetTime = (int) (recordLast.timestamp - recordBefore.timestamp);
			Log.d("getChargingMinute",
					"records:" + listRecords.size() + ",offsetPercent:"
							+ offsetPercent + ", offsetTime:" + offsetTime
							+ "，recordLast.timestamp："
							+ recordLast.timestamp + "，recordLast.percent："
							+ recordLast.percent);
			if (offsetPercent > 0) {
				// Time per percent times percents still to gain, with timestamps treated as
				// milliseconds, and integer division at each step. Example: 90000 between readings
				// over 1 percent, now at 80: 90000 / 1 * 20 / 60 / 1000 = 30.
				int minute = offsetTime / offsetPercent
						* (100 - recordLast.percent) / 60 / 1000;
				Log.d("getChargingMinute", "minute:" + minute
						+ ", defaultMinute:" + defaultMinute);
				if (minute < defaultMinute) {
					minuteTemp = minute;
				}
				Log.d("getChargingMinute", "minuteResult:" + minuteTemp);
			} else {
				// An equal or lower newest percent reuses the previous estimate, which is 0 before
				// any estimate has been stored.
				minuteTemp = lastChargingMinute;
			}
		}
		lastChargingMinute = minuteTemp;
		return minuteTemp;
	}

	/**
	 * Unfilled part of the capacity: at level 30 of scale 100 with capacity 3500, this is 3500 -
	 * 1050 = 2450.
	 */
	private int getAvaiableCapacity(Context context) {
		double capacity = BatteryUtil.getBatteryCapacity(context);
		return (int) (capacity - (BatteryUtil.getBatteryLevel(context) * capacity / BatteryUtil
				.getBatteryScale(context)));
	}
}
