package com.alterel.supercleaner;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alterel.supercleaner.batterymode.ModePreferences;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.mode.ModeSwitcher;
import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.util.PrefUtils;

public class MasterCleanerApplication extends Application {
    public static PreferenceStore preferences;
    private static MasterCleanerApplication instance;

    public static MasterCleanerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new PreferenceStore(this, "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.pref");
        ModePreferences.getInstance(this);
        // An alarm starts the process, so this receiver is there before AlarmModeReceiver sends.
        IntentFilter modeFilter = new IntentFilter("notify_user_change_mode");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new ModeSwitcher.ChangeReceiver(), modeFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new ModeSwitcher.ChangeReceiver(), modeFilter);
        }
        // The install time is written once, on the app's first start.
        if (PrefUtils.getLong(preferences, "app_installed_time", 0) == 0) {
            PrefUtils.putLong(preferences, "app_installed_time", System.currentTimeMillis());
        }
        // The service runs the battery receiver, the notification and the app lock polling.
        Intent service = new Intent(this, MasterCleanerService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(service);
        } else {
            startForegroundService(service);
        }
    }
}
