/*
 * Behaves exactly like a TextView; the class adds only the two constructors for creation in code
 * and inflation from XML.
 */
package com.daltedex.smartdialer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The check mark of a contact-list row, drawn as text.
 */
@SuppressLint("AppCompatCustomView")
public class CustomCheckedTextView extends TextView {

    public CustomCheckedTextView(Context context) {
        super(context);
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
