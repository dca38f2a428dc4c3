/*
 * Passes both constructors straight to TSwitch, so state, text and background come from TSwitch
 * unchanged.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of the newer settings screens; it works as TSwitch does.
 */
public class TSwitchNew extends TSwitch {

    public TSwitchNew(Context context) {
        super(context);
    }

    public TSwitchNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
