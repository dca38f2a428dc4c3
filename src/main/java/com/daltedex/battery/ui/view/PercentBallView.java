/*
 * Has only the layout-inflation constructor and draws nothing of its own, so its look comes wholly
 * from its layout attributes such as the background.
 */
package com.daltedex.battery.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ball behind the charging wave; the layout gives its look.
 */
public class PercentBallView extends View {

    public PercentBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
