package com.alterel.supercleaner;

import android.app.Application;

import com.alterel.supercleaner.dpreference.PreferenceStore;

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
    }
}
