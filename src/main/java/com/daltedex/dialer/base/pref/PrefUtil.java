/*
 * Typed getters and setters over the app's default SharedPreferences, each call fetching the store
 * through the application context.
 */
package com.daltedex.dialer.base.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltedex.smartdialer.TPApplication;

/**
 * The app's default preferences.
 */
public class PrefUtil {

    private static SharedPreferences getPref() {
        return PreferenceManager.getDefaultSharedPreferences(TPApplication.getAppContext());
    }

    public static String getKeyString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static boolean getKeyBoolean(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }

    /**
     * The default comes from a bool resource, so a config flag decides it; a stored value, when
     * present, always wins.
     */
    public static boolean getKeyBooleanRes(String key, int defRes) {
        return getKeyBoolean(key, TPApplication.getAppContext().getResources().getBoolean(defRes));
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, as
     * SharedPreferences does.
     */
    public static int getKeyInt(String key, int defValue) {
        return getPref().getInt(key, defValue);
    }

    public static long getKeyLong(String key, long defValue) {
        return getPref().getLong(key, defValue);
    }

    public static void setKey(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }

    public static void setKey(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    /**
     * After removal, every getter returns its defValue again for this key.
     */
    public static void deleteKey(String key) {
        getPref().edit().remove(key).apply();
    }

    public static void setKey(String key, String value) {
        // apply() changes memory at once and writes to disk in the background, without reporting
        // failure.
        getPref().edit().putString(key, value).apply();
    }

    public static void setKey(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }
}
