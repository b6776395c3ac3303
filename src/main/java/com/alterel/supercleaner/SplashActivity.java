package com.alterel.supercleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

/**
 * The launcher activity and the notification's "open app" target: counts the app's starts and
 * opens the main screen.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore preferences = DeviceUtils.getPreferences(this);
        PrefUtils.putInt(preferences, "total_time_use_app", PrefUtils.getInt(preferences, "total_time_use_app", 0) + 1);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
