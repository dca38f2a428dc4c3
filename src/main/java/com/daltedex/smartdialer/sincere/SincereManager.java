/*
 * Prunes the nearby-people occurrence preferences to the current day. Each record is a key whose
 * value is the date string it was written on, paired with a "#kind" key for the same record.
 */
package com.daltedex.smartdialer.sincere;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.nearby.NearbyManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Keeps the record of what the user did to the nearby people (greetings and sincere choices,
 * kept by NearbyManager) to the current day.
 */
public class SincereManager {

    /**
     * Drops the records of earlier days: only today's greeting hides a greet button.
     */
    public void initSincereDb() {
        SharedPreferences pref = TPApplication.getAppContext().getSharedPreferences(NearbyManager.PREF_OCCURRENCE, Context.MODE_PRIVATE);
        // Today is formatted in the default locale's date format, so a record survives only if its
        // value is that exact string. Any other value, including a non-string one, is dropped.
        String today = DateFormat.getDateInstance().format(new Date());
        SharedPreferences.Editor editor = pref.edit();
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            // "#kind" keys are skipped on their own and removed together with their record's key.
            if (!entry.getKey().endsWith("#kind") && !today.equals(entry.getValue())) {
                editor.remove(entry.getKey()).remove(entry.getKey() + "#kind");
            }
        }
        // The removals are staged in one editor and applied together: in memory at once, and on
        // disk in the background.
        editor.apply();
    }
}
