/*
 * A RelativeLayout subclass that adds no behaviour of its own; both constructors only pass the
 * context, and the XML attributes when inflated, up to RelativeLayout.
 */
package com.daltedex.smartdialer.v6;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * One button of the main tab bar: the tab's image, the image shown while the tab has news, and a
 * red dot, laid out relative to each other.
 */
public class TPDTabButton extends RelativeLayout {

    public TPDTabButton(Context context) {
        super(context);
    }

    public TPDTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
