package com.alterel.supercleaner;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.service.MasterCleanerService;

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
        // The service runs the battery receiver, the notification and the app lock polling.
        Intent service = new Intent(this, MasterCleanerService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(service);
        } else {
            startForegroundService(service);
        }
    }
}
