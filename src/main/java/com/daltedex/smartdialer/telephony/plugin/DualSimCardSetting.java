/*
 * Shows a dual-SIM settings screen with links to a cloud adapter screen, a confirm dialog for
 * single-card mode, a list of alternative slot mappings, and two switches that reverse the call
 * slot and the call-log slot. onCreate builds the slot-mapping map through
 * initSolutionDialogStatus before wiring the listeners, and the shared click listener reads that
 * map. Choosing a mapping writes its slot pair into the locally stored dual-SIM info, applies it
 * with the saved SIM mode and closes the screen. State passes between screens through PrefUtil
 * keys, and onActivityResult reopens one of the two dialogs after a feedback result.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.settingspage.SettingsListDialog;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.telephony.DualSimTelephonySync;
import com.daltedex.smartdialer.telephony.TPTelephonyManager;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.widget.TDialog;
import com.daltedex.smartdialer.widget.TSwitch;

import java.util.LinkedHashMap;

public class DualSimCardSetting extends TSkinActivity
{
	private TPTelephonyManager mTM = null;
	private FuncBarSecondaryView mFuncBarSecondaryView;
	private TSwitch mReverseCallSlot, mReverseLogSlot;
	/**
	 * Insertion order matters: the label array built from the keys must line up with the position
	 * stored under "dsi_solution_index", and entry 0 always maps to the original slot pair.
	 */
	private LinkedHashMap<String, Pair<Integer, Integer>> mSolutionHashMap = new LinkedHashMap<String, Pair<Integer, Integer>>();
	/**
	 * Slot pair from the first saved dual-SIM info, or from a default DualSimInfo when nothing was
	 * saved or parsing failed.
	 */
	private Pair<Integer, Integer> mDefaultSlotStatus;
	private String[] mSolutionDialogItems;

	/**
	 * Request code checked in onActivityResult; it is also passed as the recorded value for the
	 * single-card statistic.
	 */
	public static final int DUALSIM_FEEDBACK = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Acts only on this request code with RESULT_OK; an unknown feedback type or a missing
		// extra does nothing.
		if (requestCode == DUALSIM_FEEDBACK && resultCode == Activity.RESULT_OK) {
			String feedback = result.getStringExtra(DualSimCardFeedback.FEEDBACK_TYPE);
			if (DualSimCardFeedback.FEEDBACK_TYPE_ONE.equals(feedback)) {
				createReverseDialog();
			} else if (DualSimCardFeedback.FEEDBACK_TYPE_TWO.equals(feedback)) {
				createDualsimSolutionDialog();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initSolutionDialogStatus, which queries subscriber ids through it.
		mTM = TPTelephonyManager.getInstance();
		setContentView(LayoutInflater.from(this).inflate(com.zenvafen.matrix_battery.R.layout.scr_dualsimcardsetting, null));
		
		mFuncBarSecondaryView = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
		mFuncBarSecondaryView.findViewById(R.id.funcbar_back).setOnClickListener(mClickListener);
		((TextView) mFuncBarSecondaryView.findViewById(R.id.funcbar_title)).setText(com.zenvafen.matrix_battery.R.string.dualsim_reidentify_main_title);
		// The right button starts hidden, and the funcbar_right branch of the listener restores
		// this same initial state.
		mFuncBarSecondaryView.findViewById(R.id.funcbar_right).setVisibility(View.GONE);
		
		// Fills the mapping before any click handler can read it.
		initSolutionDialogStatus();
		addIndicator(com.zenvafen.matrix_battery.R.id.tv_indicator_one);
		addIndicator(com.zenvafen.matrix_battery.R.id.tv_indicator_two);

		findViewById(com.zenvafen.matrix_battery.R.id.cloud_layout).setVisibility(View.VISIBLE);
		findViewById(com.zenvafen.matrix_battery.R.id.cloud_background).setOnClickListener(mClickListener);
		findViewById(com.zenvafen.matrix_battery.R.id.dualsim_singlecard_action).setOnClickListener(mClickListener);
		findViewById(com.zenvafen.matrix_battery.R.id.dualsim_other_solution).setOnClickListener(mClickListener);

		findViewById(com.zenvafen.matrix_battery.R.id.reverse_call_slot).setOnClickListener(mClickListener);
		mReverseCallSlot = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.reverse_call_slot_btn);
		mReverseCallSlot.setOnClickListener(mClickListener);
		// Both switches start from their saved preference and default to off when none exists.
		mReverseCallSlot.setChecked(PrefUtil.getKeyBoolean("dualsim_reverse_callslot", false));

		findViewById(com.zenvafen.matrix_battery.R.id.reverse_calllog_slot).setOnClickListener(mClickListener);
		mReverseLogSlot = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.reverse_log_slot_btn);
		mReverseLogSlot.setOnClickListener(mClickListener);
		mReverseLogSlot.setChecked(PrefUtil.getKeyBoolean("dualsim_reverse_logslot", false));
	}

	private void addIndicator(final int indicatorId) {
		TextView indicator = (TextView) findViewById(indicatorId);
		indicator.setTypeface(TouchPalTypeface.ICON1_V6);
		indicator.setText("K");
		// Both indicators get the same typeface, glyph and skin color.
		indicator.setTextColor(SkinManager.getInst().getColor(com.zenvafen.matrix_battery.R.color.new_setting_page_arrow_right_textcolor));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();

			if (id == R.id.funcbar_back) {
				finish();
			} else if (id == R.id.funcbar_right) {
				((TextView) mFuncBarSecondaryView.findViewById(R.id.funcbar_title)).setText(com.zenvafen.matrix_battery.R.string.dualsim_reidentify_main_title);
				// Resets the title bar and shadow, and rebinds the cloud and single-card clicks.
				mFuncBarSecondaryView.findViewById(R.id.funcbar_right).setVisibility(View.GONE);
				findViewById(com.zenvafen.matrix_battery.R.id.shadow).setVisibility(View.GONE);
				findViewById(com.zenvafen.matrix_battery.R.id.cloud_background).setOnClickListener(mClickListener);
				findViewById(com.zenvafen.matrix_battery.R.id.dualsim_singlecard_action).setOnClickListener(mClickListener);
			} else {
				switch (id) {
					case com.zenvafen.matrix_battery.R.id.cloud_background:
						Intent intent = new Intent(DualSimCardSetting.this, DualSimCardAdapterCloud.class);
						startActivity(intent);
						break;
					case com.zenvafen.matrix_battery.R.id.dualsim_singlecard_action:
						// Opens the single-card confirm dialog and records the action with the
						// value DUALSIM_FEEDBACK (1).
						createReverseDialog();
						StatRecorder.record("path_dial_setting", "dualsim_singlecard", DUALSIM_FEEDBACK);
						break;
					case com.zenvafen.matrix_battery.R.id.dualsim_other_solution:
						final String title = DualSimCardSetting.this.getResources().getString(com.zenvafen.matrix_battery.R.string.dualsim_other_solution_title);
						final SettingsListDialog dialog = new SettingsListDialog(DualSimCardSetting.this);
						final int index = PrefUtil.getKeyInt("dsi_solution_index", 0);
						// Labels in insertion order; the array holds 1 to 4 entries, depending on
						// which candidate pairs initSolutionDialogStatus added.
						String[] items = mSolutionHashMap.keySet().toArray(new String[mSolutionHashMap.keySet().size()]);
						// A stale saved index is clamped: if 3 was saved but only 3 entries exist,
						// items[0] is preselected.
						dialog.show(title, items, items[index < 0 || index >= items.length ? 0 : index], null,
								new SettingsListDialog.DialogClickListener() {
									@Override
									public void onClick(int which) {
										// The position is saved before applying, so the next time
										// the list opens it preselects this choice.
										PrefUtil.setKey("dsi_solution_index", which);
										Pair<Integer, Integer> which_solution = mSolutionHashMap.get(items[which]);
										// modify local dsi finally
										String strDSI = PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", "<dual-empty>");
										// Starts from an empty DualSimInfo, which the parsed local
										// info replaces when one is stored and valid; after a
										// format error the empty one is kept and only the slot
										// fields are set.
										DualSimInfo info = new DualSimInfo();
										if (!"<dual-empty>".equals(strDSI)) {
											try {
												info = DualSimInfo.loadFromString(strDSI);
											} catch (DualSimInfo.DSIFormatException e) {
												TLog.printStackTrace(e);
											}
										}
										// Only the two slot fields are overwritten, so any other
										// parsed fields carry over unchanged.
										info.slotOne = which_solution.first;
										info.slotTwo = which_solution.second;
										// Holds -1 when no SIM mode was ever stored, and this
										// value is passed on as it is.
										final int simMode = PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1);
										dialog.dismiss();
										// Copied into a final local because info is reassigned
										// above and the inner Runnable needs a final reference.
										final DualSimInfo finalInfo = info;
										// Applied on the UI thread 100 ms after the dialog is
										// dismissed, then the screen closes.
										UiThreadExecutor.execute(new Runnable() {
											@Override
											public void run() {
												DualSimTelephonySync.applyDualSimMode(DualSimCardSetting.this, simMode, finalInfo);
												finish();
											}
										}, 100);
									}
								});
						break;
					case com.zenvafen.matrix_battery.R.id.reverse_call_slot:
					case com.zenvafen.matrix_battery.R.id.reverse_call_slot_btn:
						// The row and its switch share this case, so tapping either one flips the
						// switch, saves the new state and records it.
						mReverseCallSlot.toggle();
						PrefUtil.setKey("dualsim_reverse_callslot", mReverseCallSlot.isChecked());
						StatRecorder.record("path_dial_setting", "reverse_slot",
								mReverseCallSlot.isChecked());
						break;
					case com.zenvafen.matrix_battery.R.id.reverse_calllog_slot:
					case com.zenvafen.matrix_battery.R.id.reverse_log_slot_btn:
						// Same handling as the call-slot switch for the call-log slot; this case
						// then runs on into default, which only breaks.
						mReverseLogSlot.toggle();
						PrefUtil.setKey("dualsim_reverse_logslot", mReverseLogSlot.isChecked());
						StatRecorder.record("path_dial_setting", "reverse_calllog_slot",
								mReverseLogSlot.isChecked());
					default:
						break;
				}
			}
		}
	};

	/**
	 * Confirm dialog for single-card mode: the positive button switches to single-SIM mode, sets
	 * two preference flags, turns any swipe action bound to a specific slot into plain
	 * "direct_call" and finishes the screen; the negative button only dismisses.
	 */
	private void createReverseDialog() {
		final TDialog dialog = TDialog.getDefaultDialog(this, 2,
				com.zenvafen.matrix_battery.R.string.dlg_standard_title, com.zenvafen.matrix_battery.R.string.dualsim_reverse);
		dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				DualSimTelephonySync.applySingleSimMode(DualSimCardSetting.this);
				PrefUtil.setKey("dualsim_dialog_show", true);
				PrefUtil.setKey("dualsim_reverse_flag", true);
				SwapAndClick swapAndClick = new SwapAndClick();
				// Each swipe side is checked on its own, and actions that are not slot-specific
				// stay as they are.
				if ("direct_call_slot_one".equals(swapAndClick.getSwapLeftActionKey())
						|| "direct_call_slot_two".equals(swapAndClick.getSwapLeftActionKey())) {
					swapAndClick.setSwapLeftActionKey("direct_call");
				}
				if ("direct_call_slot_one".equals(swapAndClick.getSwapRightActionKey())
						|| "direct_call_slot_two".equals(swapAndClick.getSwapRightActionKey())) {
					swapAndClick.setSwapRightActionKey("direct_call");
				}
				DualSimCardSetting.this.finish();
			}
		});
		dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void createDualsimSolutionDialog() {
		// An information dialog whose one button, relabeled, only dismisses it.
		final TDialog dialog = TDialog.getDefaultDialog(this, 1,
				com.zenvafen.matrix_battery.R.string.dlg_standard_title, com.zenvafen.matrix_battery.R.string.dualsim_other_solution);
		dialog.setPositiveBtnText(getText(com.zenvafen.matrix_battery.R.string.default_app_tips_know));
		dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void initSolutionDialogStatus() {
		// make a copy of origin info
		if (TextUtils.isEmpty(PrefUtil.getKeyString("dsi_origin_info", ""))) {
			PrefUtil.setKey("dsi_origin_info", PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", "<dual-empty>"));
		}

		mSolutionDialogItems = new String[] {
				this.getResources().getString(com.zenvafen.matrix_battery.R.string.dualsim_other_solution_item_one),
				this.getResources().getString(com.zenvafen.matrix_battery.R.string.dualsim_other_solution_item_two),
				this.getResources().getString(com.zenvafen.matrix_battery.R.string.dualsim_other_solution_item_three),
				this.getResources().getString(com.zenvafen.matrix_battery.R.string.dualsim_other_solution_item_four) };
		// type_one and type_two are fixed pairs, while type_three and type_four depend on the
		// manufacturer check and on both subscriber ids being non-negative.
		Pair<Integer, Integer> type_one = new Pair<Integer, Integer>(0, 1);
		Pair<Integer, Integer> type_two = new Pair<Integer, Integer>(1, 2);
		Pair<Integer, Integer> type_three = null;
		Pair<Integer, Integer> type_four = null;
		// On HTC, type_three is a fixed pair and type_four comes from the subscriber ids; on other
		// makers the ids go into type_three and type_four stays null.
		if (!TextUtils.isEmpty(Build.MANUFACTURER) && "HTC".equalsIgnoreCase(Build.MANUFACTURER.trim())) {
			type_three = new Pair<Integer, Integer>(5, 11);
			if (mTM.getSubscriberId(1) >= 0 && mTM.getSubscriberId(2) >= 0) {
				type_four = new Pair<Integer, Integer>(mTM.getSubscriberId(1), mTM.getSubscriberId(2));
			}
		} else if (mTM.getSubscriberId(1) >= 0 && mTM.getSubscriberId(2) >= 0) {
			type_three = new Pair<Integer, Integer>(mTM.getSubscriberId(1), mTM.getSubscriberId(2));
		}

		// get origin info, which is the first one marked
		String strDSI = PrefUtil.getKeyString("dsi_origin_info", "<dual-empty>");
		// Parses the origin info and falls back to a default DualSimInfo when it is missing or
		// malformed.
		DualSimInfo info = new DualSimInfo();
		if (!"<dual-empty>".equals(strDSI)) {
			try {
				info = DualSimInfo.loadFromString(strDSI);
			} catch (DualSimInfo.DSIFormatException e) {
				TLog.printStackTrace(e);
			}
		}

		mDefaultSlotStatus = new Pair<Integer, Integer>(info.slotOne, info.slotTwo);

		// Label 0 always maps to the origin pair, and each branch below fills the other labels
		// with candidates that differ from the origin. Example: origin (1,2) on a non-HTC device
		// with ids 3 and 4 gives label0→(1,2), label1→(0,1) and label2→(3,4).
		mSolutionHashMap.put(mSolutionDialogItems[0], mDefaultSlotStatus);
		if (mDefaultSlotStatus.equals(type_one)) {
			mSolutionHashMap.put(mSolutionDialogItems[1], type_two);
			// Labels keep fixed positions, so when type_three is null but type_four exists, label
			// 2 is skipped and label 3 is used.
			if (type_three != null) {
				mSolutionHashMap.put(mSolutionDialogItems[2], type_three);
			}
			if (type_four != null) {
				mSolutionHashMap.put(mSolutionDialogItems[3], type_four);
			}
		} else if (mDefaultSlotStatus.equals(type_two)) {
			mSolutionHashMap.put(mSolutionDialogItems[1], type_one);
			if (type_three != null) {
				mSolutionHashMap.put(mSolutionDialogItems[2], type_three);
			}
			if (type_four != null) {
				mSolutionHashMap.put(mSolutionDialogItems[3], type_four);
			}
		} else if (mDefaultSlotStatus.equals(type_three)) {
			mSolutionHashMap.put(mSolutionDialogItems[1], type_one);
			mSolutionHashMap.put(mSolutionDialogItems[2], type_two);
			if (type_four != null) {
				mSolutionHashMap.put(mSolutionDialogItems[3], type_four);
			}
		} else if (mDefaultSlotStatus.equals(type_four)) {
			mSolutionHashMap.put(mSolutionDialogItems[1], type_one);
			mSolutionHashMap.put(mSolutionDialogItems[2], type_two);
			if (type_three != null) {
				mSolutionHashMap.put(mSolutionDialogItems[3], type_three);
			}
		} else {
			// The origin matches no candidate: labels 1 and 2 take the fixed pairs, and label 3
			// takes type_three if present, otherwise type_four, so on HTC with both ids present
			// type_four is left out.
			mSolutionHashMap.put(mSolutionDialogItems[1], type_one);
			mSolutionHashMap.put(mSolutionDialogItems[2], type_two);
			if (type_three != null) {
				mSolutionHashMap.put(mSolutionDialogItems[3], type_three);
			} else if (type_four != null) {
				mSolutionHashMap.put(mSolutionDialogItems[3], type_four);
			}
		}
	}
}
