/*
 * Converts dip to pixels by passing the value and the display density of the context's resources
 * to DimentionUtil.dp2px.
 */
package com.daltedex.battery.utils;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, int dip) {
        return DimentionUtil.dp2px(dip, context.getResources().getDisplayMetrics().density);
    }
}
