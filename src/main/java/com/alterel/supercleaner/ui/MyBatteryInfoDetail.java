/*
 * Builds four label-and-value rows in code and fills the values from a BatteryInfo. setBatteryInfo
 * turns the raw battery units into display text. It reads the temperature unit from the app's
 * preference store on every call.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The battery detail panel: temperature, voltage, health and technology, one row each.
 */
public class MyBatteryInfoDetail extends LinearLayout {
    private final TextView temperatureView;
    private final TextView voltageView;
    private final TextView healthView;
    private final TextView technologyView;

    public MyBatteryInfoDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        temperatureView = addRow(R.string.battery_detail_temperature);
        voltageView = addRow(R.string.battery_detail_voltage);
        healthView = addRow(R.string.battery_detail_health);
        technologyView = addRow(R.string.battery_detail_technology);
    }

    /**
     * Adds a row to this panel and returns its value view for later filling. The label is 0 wide
     * with weight 1, so it takes the spare width and pushes the value to the right end. Each row
     * has 6 dp of padding above and below.
     */
    private TextView addRow(int labelRes) {
        LinearLayout row = new LinearLayout(getContext());
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        TextView label = new TextView(getContext());
        label.setText(labelRes);
        row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView value = new TextView(getContext());
        row.addView(value);
        addView(row);
        return value;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        // Temperature comes in tenths of a degree Celsius, voltage in millivolts.
        String[] temperature = DeviceUtils.formatTemperature(batteryInfo.temperature,
                PrefUtils.getInt(DeviceUtils.getPreferences(getContext()), "temperature_unit", 1));
        temperatureView.setText(temperature[0] + temperature[1]);
        // Millivolts divided by 1000 with two decimals: 4200 gives "4.20 V", with the decimal sign
        // of the locale DeviceUtils returns.
        voltageView.setText(String.format(DeviceUtils.getLocale(getContext()), "%.2f V", batteryInfo.voltage / 1000.0f));
        healthView.setText(getHealthText(batteryInfo.health));
        // If technology is null, the view is left empty.
        technologyView.setText(batteryInfo.technology);
    }

    /**
     * Maps a BatteryManager health code to a string resource. BATTERY_HEALTH_GOOD and any code not
     * listed here show as good.
     */
    private int getHealthText(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                return R.string.battery_health_unknown;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return R.string.battery_health_overheat;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return R.string.battery_health_dead;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return R.string.battery_health_over_voltage;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return R.string.battery_health_failure;
            case BatteryManager.BATTERY_HEALTH_COLD:
                return R.string.battery_health_cold;
            default:
                return R.string.battery_health_good;
        }
    }
}
