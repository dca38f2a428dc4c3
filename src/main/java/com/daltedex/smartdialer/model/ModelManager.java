/*
 * Gives model code the application context that TPApplication holds, so no activity needs to be
 * passed in.
 */
package com.daltedex.smartdialer.model;

import android.content.Context;

import com.daltedex.smartdialer.TPApplication;

public class ModelManager {

    public static Context getContext() {
        return TPApplication.getAppContext();
    }
}
