/*
 * Shows whether usage access is granted and opens the system usage-access settings from one row.
 * initViews finds the row, initData sets its click, and onResume refreshes its value.
 */
package com.alterel.supercleaner.appmonitor;

import android.content.Intent;
import android.provider.Settings;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.util.DeviceUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The app monitor's setting: its usage access, shown as granted or not, with a row that opens the
 * system's usage-access screen.
 */
public class AppMonitorSettingsActivity extends BaseToolbarActivity {

    private MySettingItem usageAccessItem;

    @Override
    public void initViews() {
        usageAccessItem = findViewById(R.id.app_monitor_settings_usage_access);
    }

    @Override
    public void initData() {
        // A standard settings action; the app cannot grant this access itself.
        usageAccessItem.setOnClickListener(view -> startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_monitor_settings;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_monitor_settings_title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume, so the value is current when the user comes back from the settings
        // screen.
        usageAccessItem.setValue(getString(DeviceUtils.hasUsageStatsPermission(this)
                ? R.string.app_monitor_usage_access_granted : R.string.app_monitor_usage_access_denied));
    }
}
