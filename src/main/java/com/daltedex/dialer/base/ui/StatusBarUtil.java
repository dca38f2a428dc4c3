/*
 * Lets a screen draw under a transparent status bar and reports the bar's height for padding the
 * content below it.
 */
package com.daltedex.dialer.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.battery.utils.StatusBarUtils;

/**
 * Status bar helpers for screens drawn under a transparent status bar.
 */
public class StatusBarUtil {

    /**
     * Makes the status bar transparent and lets the screen's content reach under it.
     */
    public static void changeStatusBarV2(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor below takes effect only with the translucent flag cleared and the
        // window drawing its own bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lays the content out under the bar; LAYOUT_STABLE keeps the insets the
        // same when bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }
}
