/*
 * Converts a battery percentage into estimated minutes of use left, at 12 minutes per percent, or
 * into minutes left until a full charge.
 */
package com.alterel.supercleaner.batterymode;

public class BatteryTimeCalc {

	public static enum ChargeType {
		AC, USB, WIRELESS
	}

	public static int percentToMinutes(int percent) {
		return percent * 1200 / 100;
	}

	/**
	 * AC:1%为1min12s，其他为2min24s
	 */
	public static int minutesToCharge(int percent, ChargeType chargeType) {
		long msPerPercent = chargeType == ChargeType.AC ? 72000L : 144000L;
		// Example: AC at 40% gives 60 * 72000 / 60000 = 72 minutes.
		return (int) ((100 - percent) * msPerPercent / (60 * 1000));
	}

}
