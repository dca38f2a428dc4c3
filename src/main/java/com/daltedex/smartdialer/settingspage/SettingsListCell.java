/*
 * A list-choice cell whose entries come from the cellEntries attribute; a tap opens
 * SettingsListDialog with the current entry checked. A new choice is stored through the subclass's
 * persistUserChoose and read back through calculateCurrentEntryIndex. It is then shown as the alt
 * text and announced with notifySettingsChange.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zenvafen.matrix_battery.R;

/**
 * A cell that offers a list of entries: shows the chosen one beside its text, and a tap lists them
 * to choose another, which the subclass stores.
 */
public abstract class SettingsListCell extends SettingsCommonCell {
    protected String mPrefKey;
    /**
     * This stays empty when the cell is built without attributes.
     */
    private String[] mEntries = new String[0];
    private int mCurrentEntryIndex;

    /**
     * defStyle is dropped, so this builds the same cell as the two-argument form.
     */
    public SettingsListCell(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public SettingsListCell(Context context) {
        this(context, null);
    }

    public SettingsListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The key is read once here, after the superclass constructor has run.
        mPrefKey = getPreferenceKey();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell);
            mEntries = context.getResources().getStringArray(a.getResourceId(R.styleable.SettingsCommonCell_cellEntries, 0));
            a.recycle();
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final SettingsListDialog dialog = new SettingsListDialog(mContext);
                dialog.show(getMainText(), mEntries, mEntries[mCurrentEntryIndex], null, new SettingsListDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        dialog.dismiss();
                        // Picking the entry that is already current only closes the dialog;
                        // nothing is stored or announced.
                        if (which == mCurrentEntryIndex) {
                            return;
                        }
                        // The choice is stored before calculateDisplayValue runs, because that
                        // call reads the stored choice back to set the index and the text.
                        persistUserChoose(which);
                        calculateDisplayValue();
                        notifySettingsChange(which);
                    }
                });
            }
        });
    }

    public void setCurrentEntryIndex(int index) {
        mCurrentEntryIndex = index;
    }

    /**
     * Finds the stored entry and shows it.
     */
    public void calculateDisplayValue() {
        calculateCurrentEntryIndex();
        // An index at or past the end of the entries leaves the alt text as it was.
        if (mCurrentEntryIndex < mEntries.length) {
            setAltText(mEntries[mCurrentEntryIndex]);
        }
    }

    protected abstract void persistUserChoose(int index);

    protected abstract void calculateCurrentEntryIndex();
}
