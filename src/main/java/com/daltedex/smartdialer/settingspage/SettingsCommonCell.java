/*
 * Builds a settings row from XML attributes. It inflates the two text views into itself, reads the
 * main text, side text, key and optional target, and then calls onInitContent so subclasses can
 * append their element. Subclasses report through an OnSettingsChangeListener that the package
 * sets: shouldInterceptStateChange asks whether the listener takes a change over, and
 * notifySettingsChange passes on the key and the new value.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

/**
 * A cell of the settings page: its main text, the text beside it and its key; a cell naming a
 * target screen opens it on a tap.
 */
public class SettingsCommonCell extends LinearLayout {
    protected Context mContext;
    private final TextView mMainText;
    private final TextView mAltText;
    private String mKey;
    private OnSettingsChangeListener mListener;

    /**
     * Told when a cell stores a new value, or is tapped to change one the page decides on.
     */
    public interface OnSettingsChangeListener {
        /**
         * Returning true means the listener handles the change itself, so SettingsBooleanCell
         * neither flips its element nor stores the value.
         */
        boolean onStateChange(String key);

        void onSettingsChange(String key, Object value);
    }

    public SettingsCommonCell(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public SettingsCommonCell(Context context) {
        this(context, null);
    }

    public SettingsCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.settings_cell_bg);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.settings_cell_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_cell_padding);
        setPadding(padding, 0, padding, 0);
        // Inflating with this cell as the root attaches the layout's views to it, so the
        // findViewById calls below find them.
        View.inflate(context, R.layout.settings_common_cell, this);
        mMainText = (TextView) findViewById(R.id.settings_cell_main);
        mAltText = (TextView) findViewById(R.id.settings_cell_alt);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell);
            mMainText.setText(a.getString(R.styleable.SettingsCommonCell_cellMainText));
            setAltText(a.getString(R.styleable.SettingsCommonCell_cellAltText));
            mKey = a.getString(R.styleable.SettingsCommonCell_cellKey);
            final String target = a.getString(R.styleable.SettingsCommonCell_cellTarget);
            // Only cells with a target get a click listener here. A subclass that sets its own
            // listener, as SettingsBooleanCell does, replaces this one.
            if (target != null) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target must be a full activity class name within this app's own
                        // package.
                        mContext.startActivity(new Intent().setClassName(mContext, target));
                    }
                });
            }
            a.recycle();
        }
        // Called last, but before a subclass's own constructor body and field initializers run, so
        // overrides must not rely on subclass fields being initialized.
        onInitContent();
    }

    /**
     * Builds what the cell holds beside its texts.
     */
    protected void onInitContent() {
    }

    protected void addContent(View content) {
        addView(content);
    }

    public String getPreferenceKey() {
        return mKey;
    }

    public String getMainText() {
        return mMainText.getText().toString();
    }

    public void setAltText(String text) {
        mAltText.setText(text);
        // Hides the side text when it is null or empty, so a cell without cellAltText takes no
        // room for it.
        mAltText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    void setOnSettingsChangeListener(OnSettingsChangeListener listener) {
        mListener = listener;
    }

    protected boolean shouldInterceptStateChange() {
        // With no listener the cell never intercepts; the key passed is null when the XML gave
        // none.
        return mListener != null && mListener.onStateChange(mKey);
    }

    protected void notifySettingsChange(Object value) {
        if (mListener != null) {
            mListener.onSettingsChange(mKey, value);
        }
    }
}
