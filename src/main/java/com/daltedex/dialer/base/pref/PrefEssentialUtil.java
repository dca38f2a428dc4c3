/*
 * Reads and writes strings and booleans in a private preference file named "essential", kept apart
 * from the default preferences that PrefUtil uses.
 */
package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.smartdialer.TPApplication;

/**
 * Preferences kept apart from the default ones, such as the push token.
 */
public class PrefEssentialUtil {

    private static final String FILE_NAME = "essential";

    /**
     * Fetched on every call; it needs TPApplication.onCreate to have set the app context first.
     */
    private static SharedPreferences getPref() {
        return TPApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getKeyString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static void setKey(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public static void setKey(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }
}
