/*
 * Keeps the set of locked apps in memory as one shared instance, keyed by package name, and
 * mirrors it to a JSON file in the app's files directory. Creating the instance makes sure the
 * file exists and then loads it. Each change through add, remove or setFakeMessage rewrites the
 * whole file with save.
 */
package com.alterel.supercleaner.applock.model;

import android.content.Context;

import com.alterel.supercleaner.util.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLockStore {

    private String filePath;
    private Hashtable<String, LockedApp> lockedApps = new Hashtable<>();

    private static AppLockStore instance;

    private Context context;

    private AppLockStore(Context context) {
        this.context = context;

        // A missing file is created empty. Parsing an empty file throws JSONException in load,
        // which is caught, so the store starts with no locked apps.
        filePath = DeviceUtils.getFilesDirPath(context) + File.separatorChar + "apps_locked_new.json";
        if (DeviceUtils.isRegularFile(filePath)) {
            load();
        } else {
            try {
                DeviceUtils.writeTextFile(filePath, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            load();
        }

    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static AppLockStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockStore(context);
        }
        return instance;
    }

    /**
     * Entries are put into the existing table without clearing it, so calling load again merges
     * the file into what is held. The file is read as
     * {"data":[{"package_name":...,"fake_message":...}]}, and every loaded entry is marked locked.
     */
    public synchronized void load() {
        try {
            String rawData = DeviceUtils.readTextFile(context, filePath);

            if (rawData != null) {
                JSONObject json = new JSONObject(rawData);
                JSONArray array = json.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    String packageName = item.getString("package_name");
                    boolean fakeMessage = item.getBoolean("fake_message");

                    lockedApps.put(packageName, new LockedApp(
                            DeviceUtils.getAppLabel(context, packageName),
                            packageName,
                            true,
                            fakeMessage));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void addLockedApp(LockedApp app) {
        // Stores the given object itself, keyed by its package name; a second add for the same
        // package replaces the first.
        lockedApps.put(app.getPackageName(), app);
        save();
    }

    public synchronized void setFakeMessage(String packageName, boolean flag) {
        // Requires the package to be locked, since get returns null for any other.
        lockedApps.get(packageName).setFakeMessage(flag);
        save();
    }

    public boolean isLocked(String packageName) {
        return lockedApps.containsKey(packageName);
    }

    /**
     * Writes the full table each time, in the Hashtable's key order; any failure is printed and
     * otherwise ignored.
     */
    public synchronized void save() {
        JSONArray array = new JSONArray();
        try {
            for (String key : lockedApps.keySet()) {
                JSONObject app = new JSONObject();

                app.put("package_name", lockedApps.get(key).getPackageName());
                app.put("fake_message", lockedApps.get(key).isFakeMessage());

                array.put(app);
            }

            JSONObject json = new JSONObject();
            json.put("data", array);

            DeviceUtils.writeTextFile(filePath, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void removeLockedApp(LockedApp app) {
        lockedApps.remove(app.getPackageName());
        save();
    }

    public boolean hasFakeMessage(String packageName) {
        return lockedApps.containsKey(packageName) && lockedApps.get(packageName).isFakeMessage();
    }
}
