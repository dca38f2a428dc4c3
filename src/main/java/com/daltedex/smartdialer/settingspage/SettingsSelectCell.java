/*
 * A boolean setting cell shown as a radio button. onInitContent inflates a skinned radio image and
 * hands the base class an adapter whose checked state is the image's selected flag.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.attached.SkinManager;

public class SettingsSelectCell extends SettingsBooleanCell {
	
	private ImageView mRadioImage;

	public SettingsSelectCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsSelectCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsSelectCell(Context context) {
		super(context);
	}

	@Override
	protected void onInitContent() {
		mRadioImage = (ImageView) SkinManager.getInst().inflate(mContext, R.layout.settings_common_radio_button);
		// getChecked reads the view rather than a field, so the displayed state and the reported
		// state cannot drift apart.
		setBooleanElement(new IBooleanChangeInterface() {
			@Override
			public void setChecked(boolean checked) {
				mRadioImage.setSelected(checked);
			}

			@Override
			public View getView() {
				return mRadioImage;
			}

			@Override
			public boolean getChecked() {
				return mRadioImage.isSelected();
			}
		});
	}
}
