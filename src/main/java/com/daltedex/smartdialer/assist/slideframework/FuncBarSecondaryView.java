/*
 * Builds the bar in code around an inflated layout: the constructor styles the row, inflates the
 * children into it and copies the XML text into the title, and each right-button setter shows one
 * child and hides the other, so after either call only one right button shows.
 */
package com.daltedex.smartdialer.assist.slideframework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

/**
 * A screen's top bar: the back button (funcbar_back), the title, which the layout gives as
 * android:text, and a right button that is a word (funcbar_right) or an icon (funcbar_right_iv).
 */
public class FuncBarSecondaryView extends LinearLayout {
    private final TextView mTitle;

    /**
     * Only the XML constructor exists, so the bar can come from layouts but not from new
     * FuncBarSecondaryView(context).
     */
    public FuncBarSecondaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.funcbar_bg));
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.funcbar_height));
        // Inflated into this view, so the layout's children become the bar's own children.
        View.inflate(context, R.layout.comp_funcbar_secondary, this);
        mTitle = (TextView) findViewById(R.id.funcbar_title);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // Null when the layout gives no android:text, which leaves the title blank.
        mTitle.setText(a.getText(0));
        // The TypedArray is shared and must be recycled once it has been read.
        a.recycle();
    }

    public void setTitleString(String title) {
        mTitle.setText(title);
    }

    /**
     * Shows a word as the right button (funcbar_right).
     */
    public void setRightBtnString(String text) {
        // No click listener is set on the word here; it keeps whatever listener it had.
        findViewById(R.id.funcbar_right_iv).setVisibility(GONE);
        TextView right = (TextView) findViewById(R.id.funcbar_right);
        right.setText(text);
        right.setVisibility(VISIBLE);
    }

    /**
     * Shows an icon as the right button (funcbar_right_iv) in place of the word.
     */
    public void setRightBtnIcon(int iconRes, OnClickListener listener) {
        findViewById(R.id.funcbar_right).setVisibility(GONE);
        ImageView icon = (ImageView) findViewById(R.id.funcbar_right_iv);
        icon.setImageResource(iconRes);
        icon.setOnClickListener(listener);
        icon.setVisibility(VISIBLE);
    }
}
