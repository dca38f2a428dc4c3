/*
 * A FrameLayout that adds no behaviour of its own; the two constructors let it be created in code
 * or inflated from XML with attributes.
 */
package com.daltedex.smartdialer.v6;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The message entry at the right end of a navigation bar, holding the message icon and its badge.
 */
public class MessageBadgeView extends FrameLayout {

    public MessageBadgeView(Context context) {
        super(context);
    }

    public MessageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
