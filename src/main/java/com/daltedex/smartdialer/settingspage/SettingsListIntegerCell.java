/*
 * A list setting whose choices are integers. The XML constructor loads the integer entry array and
 * the required default. persistUserChoose stores the entry at a chosen index.
 * calculateCurrentEntryIndex maps the stored integer back to an index, falling back to the last
 * entry or to the default's position when no entry matches.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.utils.PrefRuntimeUtil;

public class SettingsListIntegerCell extends SettingsListCell {

	public SettingsListIntegerCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsListIntegerCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell);
		if (!a.hasValue(R.styleable.SettingsCommonCell_cellDefaultIntValue)) {
			// cellDefaultIntValue is mandatory, so a layout without it fails at inflation.
			throw new RuntimeException(getMainText() + ": do not specify a defaultValue");
		}
		int entryValuesRes = a.getResourceId(R.styleable.SettingsCommonCell_cellEntryValues, -1);
		// cellEntryValues is required in practice: without it the id stays -1, which getIntArray
		// cannot resolve, so it throws.
		mIntEntryValues = context.getResources().getIntArray(entryValuesRes);
		setDefaultIntValue(a.getInt(R.styleable.SettingsCommonCell_cellDefaultIntValue, 0));
		a.recycle();
		// Recycling before this call is fine because the entries and the default were already
		// copied out of the TypedArray.
		calculateDisplayValue();
	}

	public SettingsListIntegerCell(Context context) {
		super(context);
	}

	private int mDefaultIntValue;

	private int[] mIntEntryValues;

	@Override
	protected void onInitContent() {
		super.onInitContent();
		mIntEntryValues = null;

	}

	public int[] getIntEntryValues() {
		return mIntEntryValues;
	}

	@Override
	protected void persistUserChoose(int index) {
		// index must lie within the entry array; what gets stored is the integer entry, not the
		// index.
		PrefRuntimeUtil.setKey(getPreferenceKey(), getIntEntryValues()[index]);
	}

	public void forceChangeUserChoose(int value) {
		// Stores the raw value with no check against the entries; calculateCurrentEntryIndex copes
		// with values that match none.
		PrefRuntimeUtil.setKey(mPrefKey, value);
	}

	public int getCurrentUserChoose() {
		return PrefRuntimeUtil.getKeyInt(mPrefKey, mDefaultIntValue);
	}

	public void setDefaultIntValue(int defaultIntValue) {
		mDefaultIntValue = defaultIntValue;
	}

	public void setIntEntryValues(int[] intEntryValues) {
		mIntEntryValues = intEntryValues;
	}

	@Override
	protected void calculateCurrentEntryIndex() {
		// Example with entries {10, 20, 30} and default 20: a stored 20 gives index 1, a stored 50
		// gives index 2, and a stored 15 gives index 1, the default's position. The entry array
		// must be non-empty, or the last-entry lookup throws.
		int keyValue = PrefRuntimeUtil.getKeyInt(mPrefKey, mDefaultIntValue);
		int index = 0;
		int defaultIndex = 0;
		for (int value : mIntEntryValues) {
			if (value == mDefaultIntValue) {
				defaultIndex = index;
			}
			if (value == keyValue) {
				setCurrentEntryIndex(index);
				return;
			}
			index++;
		}
		//已保存的值大于最后一项时取最后一项，否则取默认值
		if (keyValue > mIntEntryValues[mIntEntryValues.length - 1]) {
			setCurrentEntryIndex(mIntEntryValues.length - 1);
		} else {
			setCurrentEntryIndex(defaultIndex);
		}
	}

}
