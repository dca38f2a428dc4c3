/*
 * A preference that acts as one radio-style option among several sharing the same preference key.
 * Each option carries a fixed int from the radioValue attribute and counts as checked when the int
 * stored under the key equals it. Clicking an option persists its value and calls the change
 * listener, a single static RBPListener shared by every instance. That listener then rechecks
 * every live option registered for the key against the stored value, so only options whose value
 * matches stay checked. The checked flag is pushed to the row's checkable view whenever the row is
 * bound.
 */
package com.daltedex.smartdialer.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

public class RadioBoxPreference extends Preference {
    /**
     * The fixed value of this option. The int stored at the key selects the option or options
     * whose value equals it.
     */
    private final int mValue;
    private int data;
    private boolean mChecked;

    public RadioBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public RadioBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioBoxPreference, defStyleAttr, defStyleRes);
        // The option value defaults to 0.
        mValue = a.getInteger(R.styleable.RadioBoxPreference_radioValue, 0);

        a.recycle();

        // A missing key reads as 0. Passing isChecked as fire means a checked option persists its
        // value and notifies the group at creation, while an unchecked one only sets its flag.
        boolean isChecked = PrefUtil.getKeyInt(getKey(), 0) == mValue;
        setChecked(isChecked, isChecked);

        // One static listener serves every instance, so options with the same key can find each
        // other. It holds them weakly, so a closed screen's options are let go.
        sChangeListener.addCheckable(getKey(), this);
        setOnPreferenceChangeListener(sChangeListener);
    }

    private static RadioBoxPreference.RBPListener sChangeListener = new RBPListener();

    public RadioBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0, R.style.RadioBoxPreference);
    }

    public RadioBoxPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row's layout is looked up for a view with id checkbox_enable. If it is absent or not
        // Checkable, the flag is simply not shown.
        View checkableView = view.findViewById(R.id.checkbox_enable);
        if (checkableView != null && checkableView instanceof Checkable) {
            ((Checkable) checkableView).setChecked(mChecked);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // A click only ever checks an option. Options are unchecked when the listener updates the
        // group after a sibling is chosen.
        setChecked(true, true);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * With fire false only the flag changes, which is how the listener updates options without
     * calling itself again. With fire true the value is persisted, the listener runs, and
     * notifyChanged prompts a rebind so onBindView shows the new state.
     */
    public void setChecked(boolean checked, boolean fire) {
        this.mChecked = checked;

        if (fire) {
            persistInt(mValue);
            // The listener reads the new value back from shared preferences, not from the
            // argument, so this call must come after persistInt.
            callChangeListener(null);
            notifyChanged();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences keep their value in storage, so only non-persistent ones add the
        // extra int to the saved state.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.data = data;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not this class's SavedState is passed to the base class unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        data = myState.data;
    }

    private static class SavedState extends BaseSavedState {
        int data;

        public SavedState(Parcel source) {
            super(source);
            data = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(data);
        }


        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    // Keeps all radio preferences sharing one key in sync when one of them changes
    static class RBPListener implements OnPreferenceChangeListener {
        /**
         * Each key maps to a set backed by a WeakHashMap. Entries drop out once their preference
         * is garbage-collected, and adding the same preference twice keeps one entry.
         */
        private HashMap<String, Set<RadioBoxPreference>> mCheckables = new HashMap<String, Set<RadioBoxPreference>>();

        public void addCheckable(String key, RadioBoxPreference ref) {
            Set<RadioBoxPreference> checkables = mCheckables.get(key);
            if (checkables == null) {
                checkables = Collections.newSetFromMap(new WeakHashMap<RadioBoxPreference, Boolean>());
                mCheckables.put(key, checkables);
            }
            checkables.add(ref);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            RadioBoxPreference changedPref = (RadioBoxPreference) preference;
            String newKey = changedPref.getKey();
            // For example, with options valued 0, 1 and 2 under one key, clicking 2 stores 2. The
            // loop then checks the option valued 2 and unchecks 0 and 1.
            int newvalue = changedPref.getPreferenceManager().getSharedPreferences().getInt(newKey, 0);
            Set<RadioBoxPreference> checkables = mCheckables.get(newKey);

            for (RadioBoxPreference p : checkables) {
                p.setChecked(p.mValue == newvalue, false);
            }

            // Returning true lets the change stand.
            return true;
        }
    }
}
