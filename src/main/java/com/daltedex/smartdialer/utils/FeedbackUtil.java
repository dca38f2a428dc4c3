/*
 * Vibrates the device for the given number of milliseconds through the app context's vibrator
 * service, and does nothing when the service is absent.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.os.Vibrator;

import com.daltedex.smartdialer.model.ModelManager;

public class FeedbackUtil {

    public static void playVibration(int millis) {
        Vibrator vibrator = (Vibrator) ModelManager.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
