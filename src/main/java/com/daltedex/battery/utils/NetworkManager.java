/*
 * Static helpers that query and switch the device's network, radio and SIM state through system
 * services. Connection checks read NetworkInfo from ConnectivityManager and treat a missing entry
 * as not connected. Mobile-data switching and querying go through reflection on
 * ConnectivityManager or TelephonyManager methods; failures are printed and swallowed. Airplane
 * mode is read from and written to the settings provider, and a write is announced with a
 * broadcast.
 */
package com.daltedex.battery.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class NetworkManager {

    private static ConnectivityManager getConnManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which this method reports
        // as false.
        NetworkInfo info = getConnManager(context).getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo wifiInfo = getConnManager(context).getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            return wifiInfo.isConnected();
        } else {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo mobileInfo = getConnManager(context).getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            // This checks isAvailable, not isConnected, so it can be true when a mobile network
            // could be used even though no data connection is up.
            return mobileInfo.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * The setDataEnabled method is found on the TelephonyManager's runtime class and invoked by
     * reflection. Every exception, including a missing method or denied permission, is caught and
     * printed, so the declared throws clause never surfaces one from this body.
     */
    public static void toggleGprs(Context context, boolean enable) throws Exception {

        TelephonyManager telephonyService = getTelephonyManager(context);

        try {
            Method setDataEnabled = telephonyService.getClass().getMethod("setDataEnabled",
                    boolean.class);
            setDataEnabled.invoke(telephonyService, enable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toggleMobileData(Context context, boolean enabled) {
        ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getDeclaredMethod only finds a method declared directly on the runtime class, not
            // one inherited from a superclass; lookup or invocation failures are printed and the
            // call has no effect.
            Method setMobileDataEnabled = conman.getClass().getDeclaredMethod(
                    "setMobileDataEnabled", boolean.class);
            setMobileDataEnabled.invoke(conman, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean toggleWiFi(Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns setWifiEnabled's own result, so false means the system refused or couldn't apply
        // the change.
        return wifiManager.setWifiEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn(Context context) {
        // A stored value of 1 means on; a missing setting counts as 0, i.e. off.
        return Settings.System
                .getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    public static void toggleAirplaneMode(Context context, boolean enable) {
        // The setting is written first and the broadcast sent after, so receivers reading the
        // setting see the new value; the "state" extra carries the same flag.
        Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
                enable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    public static boolean isMobileEnabled(Context context) {
        boolean isMobileEnable = false;

        try {
            // setAccessible lets the reflective call reach getMobileDataEnabled even if it isn't
            // public.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            isMobileEnable = (Boolean) method.invoke(connManager);
        } catch (Exception e) {
            e.printStackTrace();
            // When the state can't be read by reflection, mobile data is assumed to be enabled.
            isMobileEnable = true;
        }

        return isMobileEnable;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telManager.getSimState();
        boolean result = true;
        // Only an absent SIM or an unknown state count as no SIM; every other state, such as ready
        // or PIN-locked, counts as present.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                // 没有SIM卡
                result = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        Log.d("try", result ? "有SIM卡" : "无SIM卡");
        return result;
    }
}
