/*
 * Holds a process-wide adapter that supplies the application Context to the battery module; init
 * must run before getAppContext, which otherwise throws IllegalStateException.
 */
package com.daltedex.battery;

import android.content.Context;

public class BatteryEntry {

    public static IAdapter sInst;

    public static void init(IAdapter inst) {
        sInst = inst;
        initialize();
    }

    private static void initialize() {

    }

    public static Context getAppContext() {
        if (sInst == null) {
            throw new IllegalStateException("Battery Module has not initialized");
        }
        return sInst.getAppContext();
    }

    public static void destroy() {

    }

    public interface IAdapter {
        Context getAppContext();
    }
}
