package com.alterel.supercleaner.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Window;

import com.alterel.supercleaner.batterymode.ModePreferences;
import com.alterel.supercleaner.setting.ConnectivityHelper;
import com.alterel.supercleaner.setting.ScreenBrightness;
import com.alterel.supercleaner.setting.ScreenTimeout;
import com.alterel.supercleaner.setting.WifiToggle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Finds a mode by name, built-in or saved in ModePreferences, and applies it. A mode holds the
 * values of NewModeActivity's rows in their order: brightness, screen timeout, then the switches
 * (-10 on, -9 off) vibrate, Wi-Fi, Bluetooth, mobile data, airplane and GPS.
 */
public class ModeSwitcher {
    /** NewModeActivity refuses these names for new modes. */
    private static final List<String> BUILT_IN_NAMES = Arrays.asList("General", "Long", "Sleep");
    private static final int[][] BUILT_IN_VALUES = {
            {180, 60000, -10, -10, -10, -10, -9, -10},
            {60, 30000, -9, -10, -9, -10, -9, -9},
            {60, 15000, -9, -9, -9, -9, -9, -9}};

    /** The built-in modes, then the saved ones by name. */
    public static List<String> getModeNames() {
        List<String> names = new ArrayList<String>(BUILT_IN_NAMES);
        names.addAll(new TreeSet<String>(ModePreferences.getAll().keySet()));
        return names;
    }

    public static boolean isBuiltIn(String name) {
        return BUILT_IN_NAMES.contains(name);
    }

    /** Null when no mode has this name or its JSON can't be read. */
    static int[] readMode(String name) {
        int builtIn = BUILT_IN_NAMES.indexOf(name);
        if (builtIn >= 0) {
            return BUILT_IN_VALUES[builtIn];
        }
        try {
            // [[label string id, value] x 8], as NewModeActivity writes it.
            JSONArray items = new JSONArray(ModePreferences.getString(name));
            int[] values = new int[items.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = items.getJSONArray(i).getInt(1);
            }
            return values;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sets brightness, screen timeout, vibrate (the ringer mode), Wi-Fi and Bluetooth as the mode
     * says; false when there is no such mode. Mobile data, airplane mode and GPS are kept in the
     * mode but not applied: a normal app can't set them. Without a window (an alarm)
     * setBrightness writes the setting and skips the window.
     */
    public static boolean applyMode(Context context, String name, Window window) {
        int[] values = readMode(name);
        if (values == null) {
            return false;
        }
        Context app = context.getApplicationContext();
        ScreenBrightness brightness = ScreenBrightness.getInstance(app);
        brightness.setAutoMode(false);
        brightness.setBrightness(window, values[0], false);
        ScreenTimeout.getInstance(app).setTimeout(values[1], false);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(values[2] == -10
                ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
        WifiToggle.getInstance(app).setEnabled(values[3] == -10, false);
        ConnectivityHelper.getInstance(app).setBluetooth(values[4] == -10, false);
        return true;
    }

    /**
     * Registered by the application: AlarmModeReceiver's notify_user_change_mode carries the
     * mode to switch to or restore as modeChange.
     */
    public static class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyMode(context, intent.getStringExtra("modeChange"), null);
        }
    }
}
