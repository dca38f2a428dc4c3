/*
 * Overrides setPressed so that pressing paints translucent black over the image and releasing
 * removes it.
 */
package com.daltedex.smartdialer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that darkens while it is pressed.
 */
@SuppressLint("AppCompatCustomView")
public class ColorFilterImageView extends ImageView {
    /**
     * Black at alpha 0x40, about a quarter opaque.
     */
    private static final int PRESSED_FILTER = Color.argb(0x40, 0, 0, 0);

    public ColorFilterImageView(Context context) {
        super(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // SRC_ATOP tints only where the image has pixels, leaving its transparent parts clear.
            setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Clears any colour filter, including one set elsewhere.
            clearColorFilter();
        }
    }
}
