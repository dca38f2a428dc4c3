package com.daltedex.battery.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.battery.R;

/**
 * Status bar helpers that handle the differences between API levels
 */

public class StatusBarUtils {
    /**
     * Sets up the status bar according to the running API level.
     * On API 21 and above the fake status bar is hidden, on API 19 to 20 it is shown
     * with the primary color, below API 19 it is hidden.
     * @param activity setup page
     * @param fakeStatusBar Status Bar View
     */
    public static void setUpStatusBarAuto(Activity activity, View fakeStatusBar) {
        // The fake bar is required here even though the helpers below accept null, so a missing
        // view fails immediately rather than leaving the bar unstyled.
        if (fakeStatusBar == null) {
            throw new IllegalArgumentException("fakeStatusBar couldn't be null");
        }

        // Exactly one of the three helpers runs. @TargetApi only silences lint, so callers of
        // those helpers must do this same SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //API 21 Above

            setStatusBarUpperAPI21(activity, fakeStatusBar);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //API 19 to API 21

            setStatusBarUpperAPI19(activity, fakeStatusBar);

        } else { //API Below 19
            setStatusBarNormal(activity,fakeStatusBar);
        }
    }

    /**
     * Sets up the status bar on API 21 or above
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarUpperAPI21(Activity activity, View fakeStatusBar) {
        // The translucent flag is cleared first because it would cover the color set below.
        // Window.setStatusBarColor only takes effect while the window draws the system bar
        // background.
        Window window = activity.getWindow();
        //Remove FLAG_TRANSLUCENT_STATUS
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //Let the window draw the system bar background so the status bar color can be set
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // API 21 and above use colorPrimaryDark, while API 19 to 20 paint the fake bar with
        // colorPrimary.
        window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));

        if (fakeStatusBar != null) {
            // The real status bar is colored here, so the placeholder view is removed from layout.
            fakeStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the status bar on API 19 to 20, using a translucent status bar
     * and the fake status bar view as its background
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarUpperAPI19(Activity activity, View fakeStatusBar) {
        // On API 19 to 20 the window cannot color the status bar. The translucent flag lets
        // content draw under the bar, and the fake view supplies the color.
        Window window = activity.getWindow();
        //Remove FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //Add FLAG_TRANSLUCENT_STATUS
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (fakeStatusBar != null) {
            fakeStatusBar.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            fakeStatusBar.setVisibility(View.VISIBLE);
            // Lets the fake view take the status bar inset, so it sizes itself to sit under the
            // bar.
            ViewCompat.setFitsSystemWindows(fakeStatusBar, true);
        }
    }

    public static void setStatusBarNormal(Activity activity, View fakeStatusBar) {
        // Clears both flags, so a window that was set up for a higher API level returns to the
        // system's default bar.
        Window window = activity.getWindow();
        //Remove FLAG_TRANSLUCENT_STATUS
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //Remove FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (fakeStatusBar != null) {
            fakeStatusBar.setVisibility(View.GONE);
        }

    }

    /**
     * Get the status bar height
     * @param context context
     * @return The height of the status bar pixels unit: px
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the system dimen is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            // Fallback when the system dimen is missing: the result of ScreenUtil.dip2px for 24.
            return ScreenUtil.dip2px(context,24);
        }
        return result;

    }

    /**
     * Set the status bar color API 21 or above
     * @param activity need to set the page
     * @param color Status bar background color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color) {
        // No SDK check is made; callers must be on API 21 or above.
        Window window = activity.getWindow();
        //Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //Set the system bar color
        window.setStatusBarColor(color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Make the status bar fully transparent without a shadow
     * @param window Current page window
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarTranslucentNoShadow(Window window) {
        //Clear the translucent status and navigation flags
        window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
        // LAYOUT_FULLSCREEN lets content draw behind the status bar. LAYOUT_STABLE keeps the
        // reported insets fixed when system UI visibility changes.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A transparent color is used with the translucent flag cleared, so the system's dimmed
        // scrim is not drawn.
        window.setStatusBarColor(Color.TRANSPARENT);
    }


}
