package com.alterel.supercleaner.model;

import android.content.Context;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The ignored list: the package names the user checked in IgnoredListActivity, kept as a JSON
 * array in the app's preference store. The optimizer and the CPU cooler load it before they kill.
 */
public class ProtectedAppsLoader {
    private static final String KEY_PROTECTED_APPS = "protected_apps";
    private final PreferenceStore preferences;

    public ProtectedAppsLoader(Context context) {
        preferences = DeviceUtils.getPreferences(context);
    }

    public ArrayList<ProtectedApp> load() {
        ArrayList<ProtectedApp> apps = new ArrayList<>();
        try {
            JSONArray packages = new JSONArray(PrefUtils.getString(preferences, KEY_PROTECTED_APPS, "[]"));
            for (int i = 0; i < packages.length(); i++) {
                apps.add(new ProtectedApp(packages.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    public void save(List<ProtectedApp> apps) {
        JSONArray packages = new JSONArray();
        for (ProtectedApp app : apps) {
            packages.put(app.getPackageName());
        }
        PrefUtils.putString(preferences, KEY_PROTECTED_APPS, packages.toString());
    }
}
