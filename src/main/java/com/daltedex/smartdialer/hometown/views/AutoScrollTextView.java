/*
 * Shows one line of text, cut with an ellipsis at the end and centred vertically. Each time
 * setText receives a String, the text is replaced at once and then slid up from one full
 * view-height below to its resting place over 300 ms.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A one-line text that rolls up into each new text it is given.
 */
public class AutoScrollTextView extends AppCompatTextView {
    private static final long DURATION = 300;

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * This overloads TextView's setText rather than overriding it. Only calls whose argument is a
     * String at compile time get the roll. A CharSequence argument goes to the inherited setText
     * and appears without moving. The Y offset runs from 1 (one own height down) to 0.
     */
    public void setText(String text) {
        super.setText(text);
        TranslateAnimation rollIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        rollIn.setDuration(DURATION);
        startAnimation(rollIn);
    }
}
