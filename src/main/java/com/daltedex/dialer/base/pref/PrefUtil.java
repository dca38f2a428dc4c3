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

    public static void setKey(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public static void setKey(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }
}
