/*
 * A list setting whose choices are strings. The XML constructor loads the string entry array and
 * the required default, and persistUserChoose saves the string at a chosen index.
 * calculateCurrentEntryIndex finds the stored string among the entries. When nothing matches, it
 * resets both the index and the stored preference to the default.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.utils.PrefRuntimeUtil;

public class SettingsListStringCell extends SettingsListCell {

	public SettingsListStringCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsListStringCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell);
		if (!a.hasValue(R.styleable.SettingsCommonCell_cellDefaultValue)) {
			throw new RuntimeException(getMainText() + ": do not specify a defaultValue");
		}
		int entryValuesRes = a.getResourceId(R.styleable.SettingsCommonCell_cellEntryValues, -1);
		// As in the integer cell, a missing cellEntryValues leaves the id at -1 and getStringArray
		// throws.
		mStringEntryValues = context.getResources().getStringArray(entryValuesRes);
		setDefaultStringValue(a.getString(R.styleable.SettingsCommonCell_cellDefaultValue));
		a.recycle();
		calculateDisplayValue();
	}

	public SettingsListStringCell(Context context) {
		super(context);
	}

	private String mDefaultStringValue;

	private String[] mStringEntryValues;

	@Override
	protected void onInitContent() {
		super.onInitContent();
		mStringEntryValues = null;

	}

	public String[] getStringEntryValues() {
		return mStringEntryValues;
	}

	@Override
	protected void persistUserChoose(int index) {
		PrefRuntimeUtil.setKey(getPreferenceKey(), getStringEntryValues()[index]);
	}

	public void setDefaultStringValue(String defaultStringValue) {
		mDefaultStringValue = defaultStringValue;
	}

	public void setStringEntryValues(String[] stringEntryValues) {
		mStringEntryValues = stringEntryValues;
	}

	@Override
	protected void calculateCurrentEntryIndex() {
		String keyValue = PrefRuntimeUtil.getKeyString(mPrefKey, mDefaultStringValue);
		int index = 0;
		int defaultIndex = 0;
		for (String value : mStringEntryValues) {
			// equals is called on each entry, so every entry must be non-null; a null default
			// never matches and leaves defaultIndex at 0.
			if (value.equals(mDefaultStringValue)) {
				defaultIndex = index;
			}
			if (value.equals(keyValue)) {
				setCurrentEntryIndex(index);
				return;
			}
			index++;
		}
		// Example with entries {"a", "b"} and default "b": a stored "x" matches nothing, so the
		// index becomes 1 and "b" is written back under the key.
		setCurrentEntryIndex(defaultIndex);
		if (mPrefKey != null) {
			PrefRuntimeUtil.setKey(mPrefKey, mDefaultStringValue);
		}
	}

}
