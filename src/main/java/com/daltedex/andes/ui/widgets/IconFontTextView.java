/*
 * Adds nothing to AppCompatTextView except its two constructors. The glyph it shows is whatever
 * text and typeface it is given, from code or from layout attributes.
 */
package com.daltedex.andes.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that shows an icon of the icon fonts by its letter.
 */
public class IconFontTextView extends AppCompatTextView {

    public IconFontTextView(Context context) {
        super(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
