/*
 * A RelativeLayout subclass that only forwards the two standard constructors, one for code and one
 * for XML inflation, and adds no behaviour of its own.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a contact-list row that can show a check mark.
 */
public class ListCheckItem extends RelativeLayout {

    public ListCheckItem(Context context) {
        super(context);
    }

    public ListCheckItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
