/*
 * Checks what BatteryManagerActivity shows when the app's battery broadcast arrives, and where its
 * two buttons lead. send builds each BatteryInfo by hand, including the hours and minutes left.
 * The screen is expected to show the estimate it is given, not compute one. Every broadcast is
 * delivered by idling the main looper before the views are read.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alterel.supercleaner.batterymode.BatteryTimeCalc;
import com.alterel.supercleaner.batterymode.BatteryTimeStore;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.BatterySaverModeActivity;
import com.alterel.supercleaner.view.activity.ChargeHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryScreenTest {

    /**
     * Mirrors the receiver's broadcast. The caller passes hoursLeft and minutesLeft, so each step
     * controls the estimate the screen must display.
     */
    private static void send(int level, int status, int hoursLeft, int minutesLeft) {
        BatteryInfo info = new BatteryInfo();
        info.level = level;
        info.scale = 100;
        info.status = status;
        info.hoursLeft = hoursLeft;
        info.minutesLeft = minutesLeft;
        info.temperature = 365;
        info.voltage = 4123;
        info.health = BatteryManager.BATTERY_HEALTH_GOOD;
        info.technology = "Li-ion";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")
                .putExtra("battery_info_key", info));
        // Delivers the broadcast to the activity's registered receiver before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(BatteryManagerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryScreenShowsTheLevelAndTheEstimate() {
        BatteryManagerActivity a = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
        // Discharging at 50%: BatteryTimeCalc's discharge time.
        send(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 0);
        int minutes = BatteryTimeCalc.percentToMinutes(50);
        // The percent text ends in two spaces, as the activity formats it.
        assertEquals("50%  ", text(a, R.id.tvPercent));
        assertEquals(50, ((ProgressBar) a.findViewById(R.id.progressBattery)).getProgress());
        assertEquals(a.getString(R.string.battery_info_value_timer_left), text(a, R.id.tv_time_left_title));
        // Hours plus zero-padded minutes: 125 minutes read "2 h 05 min".
        assertEquals(String.format("%d h %02d min", minutes / 60, minutes % 60), text(a, R.id.home_tv_estimate_time_value));
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_tv_estimate_time_value).getVisibility());

        // Charging: the receiver's time to full.
        int toFull = BatteryTimeCalc.minutesToCharge(70, BatteryTimeCalc.ChargeType.AC);
        send(70, BatteryManager.BATTERY_STATUS_CHARGING, toFull / 60, toFull % 60);
        assertEquals(a.getString(R.string.battery_info_value_charging_timer_left), text(a, R.id.tv_time_left_title));
        assertEquals(String.format("%d h %02d min", toFull / 60, toFull % 60), text(a, R.id.home_tv_estimate_time_value));

        // Full on the charger: the full message, no time.
        send(100, BatteryManager.BATTERY_STATUS_FULL, 0, 0);
        assertEquals(a.getString(R.string.home_status_battery_full), text(a, R.id.tv_time_left_title));
        assertEquals(View.GONE, a.findViewById(R.id.home_tv_estimate_time_value).getVisibility());

        // Each button starts one activity, read back in click order.
        a.findViewById(R.id.btn_charge_history).performClick();
        assertEquals(ChargeHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_battery_saver).performClick();
        assertEquals(BatterySaverModeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
