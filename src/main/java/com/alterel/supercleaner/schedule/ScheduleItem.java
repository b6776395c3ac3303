/*
 * Holds one schedule: start and end time, per-day flags, two mode strings and its preference key.
 * It formats the times and days for display and travels through a Parcel. writeToParcel and the
 * Parcel constructor must read and write the fields in the same order. key is not written, so a
 * copy read back from a Parcel has a null key.
 */
package com.alterel.supercleaner.schedule;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ScheduleItem implements Parcelable {
	/**
	 * Position 0 is Monday through 6 Sunday; describeDays indexes this array with each position of
	 * enabledDays, so more than seven flags would overrun it.
	 */
	private int[] dayNameIds = new int[]{R.string.schedule_newshedule_text_mon,R.string.schedule_newshedule_text_tue,R.string.schedule_newshedule_text_wed,R.string.schedule_newshedule_text_thu,R.string.schedule_newshedule_text_fri,R.string.schedule_newshedule_text_sat,R.string.schedule_newshedule_text_sun};

	public int startHour;
	public int startMinute;

	public int endHour;
	public int endMinute;

	public String switchMode;
	public String restoreMode;

	public boolean[] enabledDays;
	public String key;

	public ScheduleItem() {

	}

	public ScheduleItem(Parcel parcel) {
		startHour = parcel.readInt();
		startMinute = parcel.readInt();
		endHour = parcel.readInt();
		endMinute = parcel.readInt();
		switchMode = parcel.readString();
		restoreMode = parcel.readString();
		// createBooleanArray reads the length written by writeBooleanArray before the values, so a
		// null array comes back as null.
		enabledDays = parcel.createBooleanArray();
	}

	/**
	 * Pads single digits for clock display: 7 gives "07", while 12 gives "12".
	 */
	private String twoDigits(int value) {
		if (value < 10) {
			return "0" + String.valueOf(value);
		}

		return String.valueOf(value);
	}

	/**
	 * Example: Monday to Friday set gives count 5 and countWeekdays 5, so the work-day text.
	 * Monday to Thursday plus Saturday gives countWeekdays 4, so the day names are listed. All
	 * seven give the every-day text. Otherwise each name is followed by a space, and no days gives
	 * an empty string.
	 */
	public String describeDays(Resources resources) {
		StringBuilder repeat = new StringBuilder();

		int count = 0;
		// length of the unbroken run of enabled days starting from Monday
		int countWeekdays = 0;
		boolean inLeadingRun = true;

		for (int i = 0; i < enabledDays.length; i++) {
			if (enabledDays[i]) {
				repeat.append(resources.getString(dayNameIds[i]) + " ");

				count++;
				if (inLeadingRun) {
					countWeekdays++;
				}
			} else {
				inLeadingRun = false;
			}

		}

		if (count == 7) {
			return resources.getString(R.string.schedule_newshedule_text_everyday);
		}

		if (countWeekdays == 5 && count == 5) {
			return resources.getString(R.string.schedule_newshedule_text_workDay);
		}

		return repeat.toString();
	}

	/**
	 * For 9:05 to 17:30 this returns "09:05 - 17:30".
	 */
	public String formatTimeRange() {
		String start = twoDigits(startHour) + ":" + twoDigits(startMinute);
		String end = twoDigits(endHour) + ":" + twoDigits(endMinute);

		return start + " - " + end;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(startHour);
		dest.writeInt(startMinute);
		dest.writeInt(endHour);
		dest.writeInt(endMinute);
		dest.writeString(switchMode);
		dest.writeString(restoreMode);
		dest.writeBooleanArray(enabledDays);
	}

	public static final Creator<ScheduleItem> CREATOR = new Creator<ScheduleItem>() {
		@Override
		public ScheduleItem createFromParcel(Parcel in) {
			return new ScheduleItem(in);
		}

		@Override
		public ScheduleItem[] newArray(int size) {
			return new ScheduleItem[size];
		}
	};
}
