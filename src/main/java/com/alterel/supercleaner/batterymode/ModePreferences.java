/*
 * Holds one private SharedPreferences file in a static field and offers static calls to read,
 * write, remove and list its string entries. getInstance, called once with a Context, opens the
 * file. Every static accessor reads that field, so getInstance must run before any of them.
 */
package com.alterel.supercleaner.batterymode;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ModePreferences {
    private static SharedPreferences prefs;
    private static ModePreferences mModePreferences;

    public final static String PREF_NAME = "mode_pref" + "mode_pref".hashCode();

    public static ModePreferences getInstance(final Context context) {
        if (mModePreferences == null) {
            mModePreferences = new ModePreferences(context);
        }
        return mModePreferences;
    }

    public static String getString(final String key) {
        // A missing key reads as an empty string.
        return prefs.getString(key, "");
    }

    public static Map<String, ?> getAll() {
        return prefs.getAll();
    }

    private ModePreferences(final Context context) {
        // The file is opened only once, however many instances are built.
        if (prefs != null) {
            return;
        }
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String str) {
        // apply() saves asynchronously and does not report failure.
        prefs.edit().putString(key, str).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }

}
