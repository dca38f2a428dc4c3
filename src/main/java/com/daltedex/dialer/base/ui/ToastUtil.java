/*
 * Every overload funnels into show, which builds and shows the toast inside a UiThreadExecutor
 * task, so a caller on any thread gets its toast on the main thread.
 */
package com.daltedex.dialer.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;

/**
 * Toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtil {

    public static void showMessage(Context context, String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String message, int duration) {
        show(context, message, duration, false);
    }

    public static void showMessage(Context context, int resId, int duration) {
        // The string is looked up on the caller's thread, before the hop to the main thread.
        showMessage(context, context.getString(resId), duration);
    }

    public static void showMessageInCenter(Context context, int resId) {
        showMessageInCenter(context, context.getString(resId));
    }

    public static void showMessageInCenter(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, true);
    }

    public static void showMessageInCenter(Context context, String message, int duration) {
        show(context, message, duration, true);
    }

    /**
     * From the main thread the toast appears before this returns; from any other thread it is
     * posted and appears later.
     */
    private static void show(final Context context, final String message, final int duration, final boolean center) {
        UiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding the caller's activity after
                // that activity closes.
                Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
                if (center) {
                    // Offsets 0, 0 put it exactly in the screen's centre instead of the default
                    // bottom position.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
