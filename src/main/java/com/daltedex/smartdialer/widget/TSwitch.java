/*
 * A checkable text view whose text and background both come from mChecked through refresh().
 * refresh() runs on construction and on every setChecked. toggle() goes through setChecked, so
 * every change of state repaints the same way.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

/**
 * An on/off switch that shows its state as a word on a coloured pill. A click does not toggle
 * it: its owner calls toggle().
 */
public class TSwitch extends TextView implements Checkable {
    private boolean mChecked;

    public TSwitch(Context context) {
        this(context, null);
    }

    public TSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        // Clickable, so it receives touches and click listeners, but nothing here changes the
        // state on a click.
        setClickable(true);
        // mChecked starts false, so a new switch shows the off word on the off pill.
        refresh();
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        refresh();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * Text and background always change together, so the word and the pill cannot disagree.
     */
    private void refresh() {
        setText(mChecked ? "开" : "关");
        setBackgroundResource(mChecked ? R.drawable.switch_on : R.drawable.switch_off);
    }
}
