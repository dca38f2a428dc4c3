/*
 * Stores the application context in a static field, then starts the battery module, uploads the
 * saved push token again and registers the call vibrator.
 */
package com.daltedex.smartdialer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.daltedex.battery.BatteryEntry;
import com.daltedex.smartdialer.tools.CallVibrator;
import com.zenvafen.matrix_battery.officialpush.PushUtil;

/**
 * The application: holds the app context and sets up the modules at start.
 */
public class TPApplication extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the adapter handed to BatteryEntry returns this field, and getAppContext
        // gives null until this line runs.
        sAppContext = getApplicationContext();
        BatteryEntry.init(new BatteryEntry.IAdapter() {
            @Override
            public Context getAppContext() {
                return sAppContext;
            }
        });
        // The saved push token goes up again under the current sign-in.
        PushUtil.uploadSavedToken();
        new CallVibrator().register(this);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static int getCurVersionCode() {
        try {
            // The installed package's versionCode, or 0 if the lookup fails.
            return sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
