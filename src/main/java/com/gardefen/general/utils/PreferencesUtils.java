/*
 * Reads and writes string values in the app's default SharedPreferences file, which every call
 * looks up again.
 */
package com.gardefen.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Strings kept in the app's default shared preferences.
 */
public class PreferencesUtils {

    /**
     * The stored value, or null when the key was never written.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background and returns at once, but a read right after it
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
