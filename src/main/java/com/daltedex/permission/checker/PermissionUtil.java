/*
 * Checks the permissions; when all are held it reports them granted at once, otherwise it stores
 * the listener and starts PermissionActivity, whose answer comes back through onResult to the same
 * dispatch.
 */
package com.daltedex.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.daltedex.smartdialer.TPApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions from anywhere in the app: those already granted are
 * answered at once; for the others the system's dialog is shown over a see-through screen.
 */
public class PermissionUtil {
    /**
     * The listener of the request that is waiting on the system dialog; a new request replaces it,
     * and it is cleared when the answer arrives.
     */
    private static PermissionListener sPending;

    public static void requestPermission(String[] permissions, PermissionListener listener) {
        Context context = TPApplication.getAppContext();
        boolean allGranted = true;
        for (String permission : permissions) {
            // &= checks every permission instead of stopping at the first missing one; an empty
            // array leaves this true.
            allGranted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            // Zero is PERMISSION_GRANTED, so the fresh all-zero array reports each permission as
            // granted.
            int[] results = new int[permissions.length];
            dispatch(listener, permissions, results);
            return;
        }
        sPending = listener;
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The system answered the request the see-through screen made.
     */
    static void onResult(String[] permissions, int[] grantResults) {
        PermissionListener listener = sPending;
        // Cleared before dispatch, so a listener that asks again from its callback keeps its new
        // pending slot.
        sPending = null;
        if (listener != null) {
            dispatch(listener, permissions, grantResults);
        }
    }

    private static void dispatch(PermissionListener listener, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A result missing from a shorter grantResults counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
                listener.onPermissionGranted(permissions[i]);
            } else {
                denied.add(permissions[i]);
                listener.onPermissionDenied(permissions[i]);
            }
        }
        listener.onRequestComplete(granted, denied);
    }
}
