package com.daltedex.smartdialer.assist.slideframework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

/**
 * A screen's top bar: the back button (funcbar_back) and the title, which the layout gives as
 * android:text.
 */
public class FuncBarSecondaryView extends LinearLayout {
    private final TextView mTitle;

    public FuncBarSecondaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.funcbar_bg));
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.funcbar_height));
        View.inflate(context, R.layout.comp_funcbar_secondary, this);
        mTitle = (TextView) findViewById(R.id.funcbar_title);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mTitle.setText(a.getText(0));
        a.recycle();
    }

    public void setTitleString(String title) {
        mTitle.setText(title);
    }
}
