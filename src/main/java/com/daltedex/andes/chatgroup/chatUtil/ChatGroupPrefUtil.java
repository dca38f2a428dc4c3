/*
 * Reads and writes longs and strings in the private "chat_group" preferences, a file kept apart
 * from the app's other preferences. Writes use apply, so they reach disk in the background but are
 * seen by reads at once. A key must be read with the same type it was written with.
 */
package com.daltedex.andes.chatgroup.chatUtil;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.smartdialer.TPApplication;

/**
 * The chat module's own preferences.
 */
public class ChatGroupPrefUtil {

    private static SharedPreferences getPref() {
        return TPApplication.getAppContext().getSharedPreferences("chat_group", Context.MODE_PRIVATE);
    }

    public static long getKeyLong(String key, long defValue) {
        return getPref().getLong(key, defValue);
    }

    public static String getKeyString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static void setKey(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    public static void setKey(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }
}
