/*
 * Shows two linked switches for the lock screen feature and keeps them in step with one integer
 * preference. refreshView reads the current code and sets both switches and the type row to match.
 * While the is_use_net flag is still true it reads the network-supplied key, otherwise
 * FATE_LOCK_SCREEN_TYPE_SP_KEY. Each click handler first clears that flag, so the local key wins
 * from then on, then toggles its switch and writes the new code from both switch states.
 */
package com.daltedex.smartdialer.feeds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.widget.TSwitchNew;

public class FateLockScreenSwitchLayout extends LinearLayout {

	// 0 / 1: lock screen on, type switch on / off; -2 / -1: lock screen off, type switch on / off
	public static final String FATE_LOCK_SCREEN_TYPE_SP_KEY = "FATE_LOCK_SCREEN_TYPE_KEY";
	TSwitchNew mNewslockScreenSwitch;
	TSwitchNew mNewsUSBlockScreenSwitch;
	/**
	 * Row holding the type switch, shown only while the main switch is on.
	 */
	LinearLayout mNewsUSBlockScreenSwitchLayout;
	
	public FateLockScreenSwitchLayout(Context context) {
		super(context);
		init();
	}
	
	public FateLockScreenSwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FateLockScreenSwitchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width is forced to the full screen width in pixels whatever the parent offers, while the
		// height keeps the size from the parent's spec.
		setMeasuredDimension(
				this.getResources().getDisplayMetrics().widthPixels,
				MeasureSpec.getSize(heightMeasureSpec));
	}
	
	private void init() {
		inflate(getContext(), R.layout.fate_lock_screen_switch_layout, this);
		mNewslockScreenSwitch = (TSwitchNew) findViewById(R.id.news_lockScreen_switch);
		mNewsUSBlockScreenSwitch = (TSwitchNew) findViewById(R.id.news_lockScreen_type_switch);
		mNewsUSBlockScreenSwitchLayout = (LinearLayout) findViewById(R.id.LinearLayout_screen_lock_type);

		// Must run after the three views are looked up, since it dereferences all of them.
		refreshView();

		mNewslockScreenSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing the flag makes every later refreshView read the local key instead of
				// the network one.
				PrefUtil.setKey("is_use_net_lock_screen_switch_key",false);
				// Toggling before reading isChecked means the branches below see the new state.
				mNewslockScreenSwitch.toggle();
				if (mNewslockScreenSwitch.isChecked()) {
					if (mNewsUSBlockScreenSwitch.isChecked()) {
						PrefUtil.setKey(FATE_LOCK_SCREEN_TYPE_SP_KEY, 0);
					} else {
						PrefUtil.setKey(FATE_LOCK_SCREEN_TYPE_SP_KEY, 1);
					}

					mNewsUSBlockScreenSwitchLayout.setVisibility(View.VISIBLE);
				} else {

					mNewsUSBlockScreenSwitchLayout.setVisibility(View.GONE);
					if (mNewsUSBlockScreenSwitch.isChecked()) {
						PrefUtil.setKey(FATE_LOCK_SCREEN_TYPE_SP_KEY, -2);
					} else {
						PrefUtil.setKey(FATE_LOCK_SCREEN_TYPE_SP_KEY, -1);
					}

				}
				TLog.i(getClass().getSimpleName(), "lalala=" + PrefUtil.getKeyInt(FATE_LOCK_SCREEN_TYPE_SP_KEY, 999));
			}
		});

		mNewsUSBlockScreenSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				PrefUtil.setKey("is_use_net_lock_screen_switch_key",false);
				mNewsUSBlockScreenSwitch.toggle();
				if (mNewsUSBlockScreenSwitch.isChecked()) {
					PrefUtil.setKey(FATE_LOCK_SCREEN_TYPE_SP_KEY, 0);
				} else {
					PrefUtil.setKey(FATE_LOCK_SCREEN_TYPE_SP_KEY, 1);
				}
				TLog.i(getClass().getSimpleName(), "lalala=" + PrefUtil.getKeyInt(FATE_LOCK_SCREEN_TYPE_SP_KEY, 999));
			}
		});
	}

	public void refreshView(){
		mNewslockScreenSwitch.setVisibility(VISIBLE);
		int lockScreenType;
		if(PrefUtil.getKeyBoolean("is_use_net_lock_screen_switch_key",true)){
			// Both keys default to 0, so with nothing stored the layout starts with both switches
			// on and the type row visible.
			lockScreenType = PrefUtil.getKeyInt("net_lock_screen_switch_key",0);
		}else{
			lockScreenType = PrefUtil.getKeyInt(FATE_LOCK_SCREEN_TYPE_SP_KEY, 0);
		}

		if (lockScreenType == 1) {
			mNewsUSBlockScreenSwitchLayout.setVisibility(View.VISIBLE);
			mNewslockScreenSwitch.setChecked(true);
			mNewsUSBlockScreenSwitch.setChecked(false);

		} else if (lockScreenType == 0) {
			mNewsUSBlockScreenSwitchLayout.setVisibility(View.VISIBLE);
			mNewslockScreenSwitch.setChecked(true);
			mNewsUSBlockScreenSwitch.setChecked(true);
		} else if (lockScreenType == -2) {
			mNewsUSBlockScreenSwitchLayout.setVisibility(View.GONE);
			mNewslockScreenSwitch.setChecked(false);
			mNewsUSBlockScreenSwitch.setChecked(true);
		} else {
			mNewsUSBlockScreenSwitchLayout.setVisibility(View.GONE);
			mNewslockScreenSwitch.setChecked(false);
			mNewsUSBlockScreenSwitch.setChecked(false);
		}
	}
}
