/*
 * Extends SettingsCommonCell with a boolean state stored under the cell's key. The parent
 * constructor calls onInitContent, which here builds a non-clickable switch and stores it through
 * setBooleanElement, so mElement is set before this constructor loads the stored value into it. A
 * tap flips the shown value; if the listener takes the change over, only the listener is told, and
 * the switch and the stored value stay as they were.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.widget.TSwitch;
import com.zenvafen.matrix_battery.R;

/**
 * An on/off cell: shows its stored boolean (a switch unless a subclass gives another element), and
 * a tap turns it over and stores it, unless the page takes the change over.
 */
public class SettingsBooleanCell extends SettingsCommonCell {
    /**
     * Has no initializer: field initializers run after the parent constructor returns, so one here
     * would erase the element set during onInitContent.
     */
    private IBooleanChangeInterface mElement;

    public SettingsBooleanCell(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public SettingsBooleanCell(Context context) {
        this(context, null);
    }

    public SettingsBooleanCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean defaultValue = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell);
            defaultValue = a.getBoolean(R.styleable.SettingsCommonCell_cellDefaultBoolean, false);
            a.recycle();
        }
        // With no key, the switch shows false and nothing is read. Otherwise it shows the stored
        // value, falling back to cellDefaultBoolean, which is false when the XML does not set it.
        mElement.setChecked(getPreferenceKey() != null && PrefUtil.getKeyBoolean(getPreferenceKey(), defaultValue));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computes the flipped value first, so an intercepting listener receives what the
                // user asked for; for example, true when the switch showed false.
                boolean checked = !mElement.getChecked();
                if (shouldInterceptStateChange()) {
                    notifySettingsChange(checked);
                    return;
                }
                mElement.setChecked(checked);
                PrefUtil.setKey(getPreferenceKey(), checked);
                notifySettingsChange(checked);
            }
        });
    }

    @Override
    protected void onInitContent() {
        final TSwitch element = new TSwitch(mContext);
        // Not clickable, so taps reach the cell's own click listener instead of toggling the
        // switch directly.
        element.setClickable(false);
        setBooleanElement(new IBooleanChangeInterface() {
            @Override
            public void setChecked(boolean checked) {
                element.setChecked(checked);
            }

            @Override
            public View getView() {
                return element;
            }

            @Override
            public boolean getChecked() {
                return element.isChecked();
            }
        });
    }

    public void setBooleanElement(IBooleanChangeInterface element) {
        mElement = element;
        addContent(element.getView());
    }
}
