/*
 * Reads and writes string and int values in the app's default shared preferences, fetched afresh
 * for each call. Writes use apply, so they reach memory at once and disk in the background.
 */
package com.daltedex.smartdialer.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltedex.smartdialer.model.ModelManager;

/**
 * The preferences the settings page's list cells keep, in the app's default preferences.
 */
public class PrefRuntimeUtil {

    private static SharedPreferences getPref() {
        return PreferenceManager.getDefaultSharedPreferences(ModelManager.getContext());
    }

    public static String getKeyString(String key, String defValue) {
        // getString throws ClassCastException when the key holds a non-string value, e.g. one
        // stored by setKey(String, int); getKeyInt has the same rule the other way round.
        return getPref().getString(key, defValue);
    }

    public static int getKeyInt(String key, int defValue) {
        return getPref().getInt(key, defValue);
    }

    public static void setKey(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public static void setKey(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }
}
