package com.alterel.supercleaner;

import android.app.Application;

import com.alterel.supercleaner.dpreference.PreferenceStore;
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
        // The install time is written once, on the app's first start.
        if (PrefUtils.getLong(preferences, "app_installed_time", 0) == 0) {
            PrefUtils.putLong(preferences, "app_installed_time", System.currentTimeMillis());
        }
    }
}
