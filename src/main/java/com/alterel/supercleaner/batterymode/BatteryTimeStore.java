/*
 * Stores battery levels in a preference store, one per day-of-month and hour, under keys of the
 * form bat_time_<day>_<hour>; it can also read a slot and clear it. recordCurrentSlot keeps the
 * first level stored for a slot and skips later readings for the same hour. storeSlot overwrites
 * without checking.
 */
package com.alterel.supercleaner.batterymode;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.PrefUtils;

import java.util.Calendar;

public class BatteryTimeStore {

	public static int readSlot(final PreferenceStore store, final String key) {
		// An absent slot reads as -1.
		return PrefUtils.getInt(store, key, -1);
	}

	public static String slotKey(final int dayOfMonth, final int hourOfDay) {
		final StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append("bat_time_").append(dayOfMonth).append("_").append(hourOfDay);
		return keyBuilder.toString();
	}

	/**
	 * 记录一个电量数据
	 *
	 * @param batteryLevel
	 */
	public static void recordCurrentSlot(final PreferenceStore store, final int batteryLevel) {
		final Calendar cal = Calendar.getInstance();
		final int minute = cal.get(Calendar.MINUTE);
		// Readings from minute 57 on count toward the next hour. Example: 10:58 on the 5th goes to
		// bat_time_5_11. Calendar.add also rolls the day, so 23:58 goes to hour 0 of the next day.
		if (minute >= 57) {
			cal.add(Calendar.HOUR_OF_DAY, 1);
		}

		final int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH); // 几号
		final int hourOfDay = cal.get(Calendar.HOUR_OF_DAY); // 几点

		try {
			if (store.contains(slotKey(dayOfMonth, hourOfDay), 3)) {
				return;
			}
		} catch (final Exception e) {
			// If the lookup fails, nothing is recorded for this reading.
			return;
		}

		storeSlot(store, dayOfMonth, hourOfDay, batteryLevel);
	}

	public static void storeSlot(final PreferenceStore store, final int dayOfMonth, final int hourOfDay, final int batteryLevel) {
		final StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append("bat_time_").append(dayOfMonth).append("_").append(hourOfDay);
		PrefUtils.putInt(store, keyBuilder.toString(), batteryLevel);
	}

	public static void clearSlot(final PreferenceStore store, final String key) {
		store.remove(key, 3);
	}

}
