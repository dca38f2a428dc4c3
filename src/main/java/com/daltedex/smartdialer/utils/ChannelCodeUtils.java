/*
 * Reads the CHANNEL_CODE meta-data value from the app's own manifest entry as a string.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel the app was published on: the manifest's CHANNEL_CODE meta-data.
 */
public class ChannelCodeUtils {

    public static String getChannelCode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle gives an empty string, but a bundle without the key gives
            // the text "null", since String.valueOf turns a null object into that word.
            return info.metaData == null ? "" : String.valueOf(info.metaData.get("CHANNEL_CODE"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
