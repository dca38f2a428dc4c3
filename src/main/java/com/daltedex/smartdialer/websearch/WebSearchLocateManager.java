/*
 * A singleton that caches the device's last known location. refreshLocation asks each provider in
 * order and stores the first fix it finds, or null. isLocated relies on the cache and refreshes
 * only when the cache is empty, while getLocation returns the cache without querying.
 */
package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;

/**
 * The device's location, as the system's location service last knew it (network first, then GPS,
 * then any app's fix).
 */
public class WebSearchLocateManager {
    private static final String TAG = "WebSearchLocateManager";
    private static final String[] PROVIDERS = {
            LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static final WebSearchLocateManager sInstance = new WebSearchLocateManager();
    /**
     * volatile so that a refresh on one thread is seen by readers on other threads.
     */
    private volatile Location mLocation;

    public static WebSearchLocateManager getInst() {
        return sInstance;
    }

    /**
     * Reads the device's last known location again and keeps it.
     */
    public Location refreshLocation() {
        LocationManager manager = (LocationManager) TPApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location found = null;
        for (String provider : PROVIDERS) {
            try {
                found = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                TLog.e(TAG, "refreshLocation : %s %s", provider, e);
            }
            if (found != null) {
                break;
            }
        }
        // Stored even when null, so a refresh that finds nothing clears an earlier fix.
        mLocation = found;
        return found;
    }

    /**
     * Whether the device knows where it is; reads it again when it did not yet.
     */
    public boolean isLocated() {
        return mLocation != null || refreshLocation() != null;
    }

    /**
     * The location kept, or null.
     */
    public Location getLocation() {
        return mLocation;
    }
}
