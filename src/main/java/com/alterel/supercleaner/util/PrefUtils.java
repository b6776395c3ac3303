/*
 * Static wrappers around a PreferenceStore that tolerate a null store: reads return the given
 * default and writes do nothing. Writes also catch any exception the store throws, so a failed
 * write leaves the caller unaware.
 */
package com.alterel.supercleaner.util;

import android.util.Log;

import com.alterel.supercleaner.dpreference.PreferenceStore;

public class PrefUtils {
    public static int getInt(PreferenceStore pref, String key, int defValue) {
        // With no store, the default is returned unchanged, so callers never have to check for
        // null.
        if (pref == null) {
            return defValue;
        }

        return pref.getInt(key, defValue);
    }

    public static long getLong(PreferenceStore pref, String key, long defValue) {
        if (pref == null) {
            return defValue;
        }

        return pref.getLong(key, defValue);
    }

    public static String getString(PreferenceStore pref, String key, String defValue) {
        if (pref == null) {
            return defValue;
        }

        return pref.getString(key, defValue);
    }

    public static boolean getBoolean(PreferenceStore pref, String key, boolean defValue) {
        if (pref == null) {
            return defValue;
        }

        return pref.getBoolean(key, defValue);
    }

    public static void putInt(PreferenceStore pref, String key, int val) {
        if (pref == null) {
            return;
        }
        // Any exception from the store is swallowed; the value is then simply not saved.
        try {
            pref.setInt(key, val);
        } catch (Exception e) {

        }
    }

    public static void putLong(PreferenceStore pref, String key, long val) {
        if (pref == null) {
            return;
        }
        try {
            pref.setLong(key, val);
        } catch (Exception e) {

        }
    }

    public static void putString(PreferenceStore pref, String key, String val) {
        if (pref == null) {
            return;
        }
        try {
            pref.setString(key, val);
        } catch (Exception e) {
            // Only the string write leaves a log entry on failure, and that entry includes neither
            // the key nor the exception.
            Log.d("Database---", "setString: ");
        }
    }

    public static void putBoolean(PreferenceStore pref, String key, boolean val) {
        if (pref == null) {
            return;
        }
        try {
            pref.setBoolean(key, val);
        } catch (Exception e) {

        }
    }
}
