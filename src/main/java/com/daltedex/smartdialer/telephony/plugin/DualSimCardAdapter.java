/*
 * Runs a guided, manual dual-SIM detection. The user dials a fixed test number from the system
 * dialer once per SIM (steps 1 and 2). CallOutAnalyzer stores the extras of outgoing-call and
 * off-hook broadcasts, and after the second call ends it starts ScanEnv, which passes them to
 * DualSimDetector. Step 3 shows a spinning indicator under a 30-second timeout, and the scan
 * result or the timeout moves mSteps past 3, where processStep shows success or failure. On
 * success while resumed, the detected mode and info are applied and the activity finishes;
 * processStep redraws from mSteps, mSuccessful and mInfo on every resume.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.telephony.CMHtcT328PhoneStateListener;
import com.daltedex.smartdialer.telephony.DualSimDetector;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.telephony.DualSimTelephonySync;
import com.daltedex.smartdialer.telephony.TPTelephonyManager;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DualSimCardAdapter extends TSkinActivity {

	private static final String TAG = "DualSim-Adapter";

	/**
	 * The receiver's filter includes this action, but CallOutAnalyzer checks no action except the
	 * outgoing-call one, so a broadcast with it matters only through its state extra.
	 */
	public static final String ACTION_DUALSIM_ADAPTER_HTC_SIM2 = "action_dualsim_adapter_htc_sim2";

	/**
	 * Number put in the tel: URI the dialer opens with, so both test calls go to the same number.
	 */
	public static final String DETECTING_NUMBER = "54321";

	public static final String FROM_DIALOG = "from_dialog";

	/**
	 * Views of steps 1 and 2; processStep enables only one of the two dial buttons at a time.
	 */
	private View mScrSteps;
	private View mDialSim1;
	private View mDialSim2;

	/**
	 * Views of the step-3 waiting screen, which the result screen reuses.
	 */
	private View mScrProcess;
	private TextView mMainTitle;
	private TextView mSubTitle;
	private View mCloudSection;
	private ImageView mImage;
	private View mFeedback;

	/**
	 * Created and registered for call state only on HTC devices; it stays null on other devices.
	 */
	private CMHtcT328PhoneStateListener mPhoneStateListener;

	/**
	 * Extras of every outgoing-call or off-hook broadcast with extras, in arrival order and with
	 * no de-duplication; ScanEnv gives the whole list to the slot detector.
	 */
	private List<Bundle> callOutBundles = new ArrayList<Bundle>();
	private final CallOutAnalyzer mCallOutAnalyzer = new CallOutAnalyzer();

	/**
	 * Flow progress: 1 and 2 are the dial steps, 3 is the wait for the scan, and any larger value
	 * is the result screen; it is only ever incremented.
	 */
	private int mSteps = -1;
	/**
	 * Mode chosen by ScanEnv on success and passed to DualSimTelephonySync.applyDualSimMode.
	 */
	private int mMode = -1;
	/**
	 * Set by the SIM 2 button; the receiver starts a scan on an idle state only after this is
	 * true.
	 */
	private boolean mFinishCall = false;
	/**
	 * Outcome of the scan, or false after the timeout; the result branch of processStep reads it
	 * together with mInfo.
	 */
	private boolean mSuccessful = false;
	private DualSimInfo mInfo = null;
	private Animation mCycleAnimation;

	/**
	 * True between onResume and onPause. The success branch applies the result only then, and
	 * because onResume calls processStep again, a result reached while paused is applied when the
	 * user returns.
	 */
	private boolean mWindowsFocus = true;

	/**
	 * Hint overlay: the call buttons show it per step, each outgoing call advances it, and every
	 * resume closes it.
	 */
	private DualSimCardAdapterGuide mGuide;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(com.zenvafen.matrix_battery.R.layout.scr_dualsimcardadapter, null);
		setContentView(view);

		mScrSteps = findViewById(com.zenvafen.matrix_battery.R.id.dualsim_steps);
		mDialSim1 = mScrSteps.findViewById(com.zenvafen.matrix_battery.R.id.dualsim_step_one_action);
		mDialSim2 = mScrSteps.findViewById(com.zenvafen.matrix_battery.R.id.dualsim_step_two_action);
		mScrProcess = findViewById(com.zenvafen.matrix_battery.R.id.dualsim_process);
		mMainTitle = (TextView) mScrProcess.findViewById(com.zenvafen.matrix_battery.R.id.recognition_status);
		mSubTitle = (TextView) mScrProcess.findViewById(com.zenvafen.matrix_battery.R.id.recognition_desc);
		mCloudSection = mScrProcess.findViewById(com.zenvafen.matrix_battery.R.id.cloud_section);
		mImage = (ImageView) mScrProcess.findViewById(R.id.indicator);
		mFeedback = mScrProcess.findViewById(com.zenvafen.matrix_battery.R.id.dual_sim_feedback_intent);
		// The process screen stays hidden until processStep reaches step 3.
		mScrProcess.setVisibility(View.GONE);

		mGuide = new DualSimCardAdapterGuide();

		mDialSim1.setOnClickListener(mCallBtnClickListener);
		mDialSim2.setOnClickListener(mCallBtnClickListener);

		FuncBarSecondaryView secondaryView = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
		View backButton = secondaryView.findViewById(R.id.funcbar_back);
		backButton.setOnClickListener(mClickListener);
		mFeedback.setOnClickListener(mClickListener);

		tvStep1Hint1 = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.dualsim_step_one_hint1);
		tvStep1Hint2 = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.dualsim_step_one_hint2);
		tvStep2Hint1 = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.dualsim_step_two_hint1);
		tvStep2Hint2 = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.dualsim_step_two_hint2);
		tvStep1Hint1.setTextColor(getResources().getColorStateList(com.zenvafen.matrix_battery.R.color.dualsim_steps_hint1));
		tvStep2Hint1.setTextColor(getResources().getColorStateList(com.zenvafen.matrix_battery.R.color.dualsim_steps_hint1));
		tvStep1Hint2.setTextColor(getResources().getColorStateList(com.zenvafen.matrix_battery.R.color.dualsim_steps_hint2));
		tvStep2Hint2.setTextColor(getResources().getColorStateList(com.zenvafen.matrix_battery.R.color.dualsim_steps_hint2));

		// Every new instance starts at step 1, with no finished call and no result.
		mFinishCall = false;
		mSuccessful = false;
		mSteps = 1;

		// Registered for the activity's whole lifetime so that calls placed from the dialer are
		// seen while this screen is in the background; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(ACTION_DUALSIM_ADAPTER_HTC_SIM2);
		registerReceiver(mCallOutAnalyzer, filter);
		// HTC devices also get a call-state listener; the delayed scan runnable removes it.
		if (Build.MANUFACTURER.toLowerCase(Locale.US).equals("htc")) {
			mPhoneStateListener = new CMHtcT328PhoneStateListener(this);
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		StatRecorder.record("path_usage_sequence", "usage_id", "049");
	}

	private TextView tvStep1Hint1;
	private TextView tvStep1Hint2;
	private TextView tvStep2Hint1;
	private TextView tvStep2Hint2;

	@Override
	protected void onResume() {
		super.onResume();

		// Guards against a null guide before closing any hint overlay left over from the dialer.
		if (mGuide == null) {
			mGuide = new DualSimCardAdapterGuide();
		}
		mGuide.closeGuideView();

		mWindowsFocus = true;
		// Redraws for the current step; this is where the step-2 screen first appears after the
		// first call.
		processStep();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWindowsFocus = false;
	}

	@Override
	public void onBackPressed() {
		// Before the result screen, leaving needs confirmation: the positive button opens the
		// startup screen and finishes, and the negative button only closes the dialog.
		if (mSteps <= 3) {
			final TDialog dualSimDialog = TDialog.getDefaultDialog(DualSimCardAdapter.this, 2,
					com.zenvafen.matrix_battery.R.string.dlg_standard_title, com.zenvafen.matrix_battery.R.string.dualsim_close_action);
			dualSimDialog.setPositiveBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_positive);
			dualSimDialog.setNegativeBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_negative);

			dualSimDialog.setOnPositiveBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent startupIntent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapter.this);
					DualSimCardAdapter.this.startActivity(startupIntent);
					dualSimDialog.dismiss();
					DualSimCardAdapter.this.finish();
				}
			});
			dualSimDialog.setOnNegativeBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dualSimDialog.dismiss();
				}
			});
			dualSimDialog.show();
		} else {
			// Past step 3 the result is already shown, so the activity leaves without asking.
			final Intent startupIntent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapter.this);
			DualSimCardAdapter.this.startActivity(startupIntent);
			DualSimCardAdapter.this.finish();
		}
	}

	private View.OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// The title-bar back button follows the same rules as onBackPressed.
			if (id == R.id.funcbar_back) {
				if (mSteps <= 3) {
					final TDialog dualSimDialog = TDialog.getDefaultDialog(DualSimCardAdapter.this, 2,
							com.zenvafen.matrix_battery.R.string.dlg_standard_title, com.zenvafen.matrix_battery.R.string.dualsim_close_action);
					dualSimDialog.setPositiveBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_positive);
					dualSimDialog.setNegativeBtnText(com.zenvafen.matrix_battery.R.string.dualsim_close_action_negative);

					dualSimDialog.setOnPositiveBtnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent startupIntent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapter.this);
							DualSimCardAdapter.this.startActivity(startupIntent);
							dualSimDialog.dismiss();
							DualSimCardAdapter.this.finish();
						}
					});
					dualSimDialog.setOnNegativeBtnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dualSimDialog.dismiss();
						}
					});
					dualSimDialog.show();
				} else {
					final Intent startupIntent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapter.this);
					DualSimCardAdapter.this.startActivity(startupIntent);
					DualSimCardAdapter.this.finish();
				}
			} else if (id == com.zenvafen.matrix_battery.R.id.dual_sim_feedback_intent) {
				// The feedback screen replaces this activity rather than stacking on top of it.
				final Intent feedbackIntent = new Intent(DualSimCardAdapter.this, DualSimCardFeedback.class);
				DualSimCardAdapter.this.startActivity(feedbackIntent);
				DualSimCardAdapter.this.finish();
			}
		}
	};

	private View.OnClickListener mCallBtnClickListener = new View.OnClickListener() {
		// Built on the first click and reused for both SIM buttons, so both calls open the same
		// dialer activity.
		private Intent mIntent = null;

		@Override
		public void onClick(View v) {
			if (mIntent == null) {
				mIntent = fillIntent();
			}

			DualSimCardAdapter.this.startActivity(mIntent);
			// Step 1 button: moves to step 2 without redrawing; the step-2 layout appears when
			// onResume runs processStep after the user leaves the dialer.
			if (v.getId() == com.zenvafen.matrix_battery.R.id.dualsim_step_one_action) {
				mSteps++;
				mGuide.showGuideView(1);
				((TextView) DualSimCardAdapter.this.findViewById(com.zenvafen.matrix_battery.R.id.dualsim_action_hint)).setText(com.zenvafen.matrix_battery.R.string.dualsim_action_hint2);
			} else {
				// Step 2 button: moves to step 3, enables the idle-state scan in the receiver and
				// redraws at once, which starts the timeout.
				mSteps++;
				mFinishCall = true;
				mGuide.showGuideView(2);
				processStep();
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private Intent fillIntent() {
			final Intent reference = new Intent();
			reference.setAction(Intent.ACTION_DIAL);

			final List<ResolveInfo> list = getPackageManager().queryIntentActivities(reference, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo rInfo : list) {
				final String packageName = rInfo.activityInfo.packageName;
				final String className = rInfo.activityInfo.name;
				if (
						className.startsWith("com.android")
								|| className.startsWith("com.yulong.android.contacts.dial")
								|| className.startsWith("com.sonyericsson")
								|| className.startsWith("com.lenovo")
								|| className.startsWith("com.yulong")
								|| className.startsWith("com.google")
								|| className.startsWith("com.htc")
								|| className.startsWith("com.lewa")
								|| className.startsWith("com.yunos")
								|| className.startsWith("com.ontim")
						) {
					final Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, className));
					// CLEAR_TASK is only available from Honeycomb on and starts the dialer in a
					// fresh task; NO_HISTORY keeps the dialer off the back stack once the user
					// leaves it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} else
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.fromParts("tel", DETECTING_NUMBER, null));

					return intent;
				}
			}

			return new Intent(Intent.ACTION_DIAL);
		}
	};

	/**
	 * Redraws the screen for mSteps. It is called from onResume, the step-2 button, the timeout
	 * and the scan result, so each branch must tolerate being run again.
	 */
	private void processStep() {
		// Shows the steps screen for steps 1 and 2 and the process screen for step 3; the default
		// branch shows the process screen again for the result.
		mScrSteps.setVisibility(mSteps == 1 || mSteps == 2 ? View.VISIBLE : View.GONE);
		mScrProcess.setVisibility(mSteps == 3 ? View.VISIBLE : View.GONE);

		switch (mSteps) {
			case 1: {
				// Only the current step's hints and button are enabled, so SIM 2 cannot be dialed
				// before SIM 1.
				tvStep1Hint1.setEnabled(true);
				tvStep1Hint2.setEnabled(true);
				tvStep2Hint1.setEnabled(false);
				tvStep2Hint2.setEnabled(false);

				mDialSim1.setEnabled(true);
				mDialSim2.setEnabled(false);
				break;
			}
			case 2: {
				tvStep1Hint1.setEnabled(false);
				tvStep1Hint2.setEnabled(false);
				tvStep2Hint1.setEnabled(true);
				tvStep2Hint2.setEnabled(true);

				mDialSim1.setEnabled(false);
				mDialSim2.setEnabled(true);
				break;
			}
			case 3: {
				// Each visit of step 3 restarts the one 30 s timeout; a scan result removes it.
				UiThreadExecutor.removeCallbacks(mTimeoutRunnable);
				UiThreadExecutor.execute(mTimeoutRunnable, 30 * 1000); // timeout 30 seconds

				findViewById(com.zenvafen.matrix_battery.R.id.shadow).setVisibility(View.GONE);
				findViewById(com.zenvafen.matrix_battery.R.id.dualsim_action_hint).setVisibility(View.GONE);
				findViewById(com.zenvafen.matrix_battery.R.id.dualsim_steps).setVisibility(View.GONE);
				mScrProcess.setVisibility(View.VISIBLE);

				mImage.setImageResource(com.zenvafen.matrix_battery.R.drawable.dual_sim_cloud_update);

				// Spins the indicator around its centre once per second with no end, until the
				// result branch cancels it.
				RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.RESTART);
				anim.setDuration(1000);
				anim.setInterpolator(new LinearInterpolator());
				mImage.setAnimation(anim);
				mCycleAnimation = anim;
				mCycleAnimation.start();

				mMainTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_adapter_process_manual);
				mSubTitle.setVisibility(View.GONE);
				mCloudSection.findViewById(com.zenvafen.matrix_battery.R.id.cloud_background).setClickable(false); // disable

				break;
			}
			// Any step above 3 is the result screen, reached from the timeout or from the scan
			// result.
			default: {
				findViewById(com.zenvafen.matrix_battery.R.id.shadow).setVisibility(View.GONE);
				findViewById(com.zenvafen.matrix_battery.R.id.dualsim_action_hint).setVisibility(View.GONE);
				findViewById(com.zenvafen.matrix_battery.R.id.dualsim_steps).setVisibility(View.GONE);
				mScrProcess.setVisibility(View.VISIBLE);

				// The animation exists only if step 3 was drawn in this instance.
				if (mCycleAnimation != null) {
					mCycleAnimation.cancel();
				}

				// Success needs both the flag and the info that ScanEnv stores only on a positive
				// scan; the timeout always clears the flag.
				if (mSuccessful && mInfo != null) {
					mImage.setImageResource(com.zenvafen.matrix_battery.R.drawable.dual_sim_cloud_complete);
					setMarginForIndicatorImage(54);

					mMainTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_adapter_success_title);
					// Applies the result only while resumed; the work runs one second later on the
					// UI thread and ends by finishing the activity.
					if (mWindowsFocus) {
						ToastUtil.showMessage(this, getString(com.zenvafen.matrix_battery.R.string.dualsim_restart_toast), Toast.LENGTH_LONG);

						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// Stores the detected mode and info, then changes swipe actions
								// still set to plain direct_call into the slot-one variant.
								DualSimTelephonySync.applyDualSimMode(DualSimCardAdapter.this, mMode, mInfo);
								SwapAndClick swapAndClick = new SwapAndClick();
								if ("direct_call".equals(swapAndClick.getSwapLeftActionKey())) {
									swapAndClick.setSwapLeftActionKey("direct_call_slot_one");
								}
								if ("direct_call".equals(swapAndClick.getSwapRightActionKey())) {
									swapAndClick.setSwapRightActionKey("direct_call_slot_one");
								}
								// Resets dial_style to 0 unless it is already 1, for a dual-SIM
								// phone whose ready-SIM value equals 3.
								if (PrefUtil.getKeyInt("dial_style", 0) != 1 &&
										TPTelephonyManager.getInstance().isDualSimPhone() &&
										TPTelephonyManager.getInstance().getReadySim() == 3) {
									PrefUtil.setKey("dial_style", 0);
								}

								// The default-card preference is reset to 0 after every successful
								// detection.
								PrefUtil.setKey("dualsim_default_card", 0);

								DualSimCardAdapter.this.finish();
							}
						};
						UiThreadExecutor.execute(runnable, 1000);
					}
				} else {
					// The failure screen adds a sub-title, the alternate section and the feedback
					// entry.
					mMainTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_adapter_failed_title);
					mSubTitle.setText(com.zenvafen.matrix_battery.R.string.dualsim_adapter_failed_action_alt);
					mSubTitle.setVisibility(View.VISIBLE);
					mImage.setImageResource(com.zenvafen.matrix_battery.R.drawable.dual_sim_cloud_sigh);

					mScrProcess.findViewById(com.zenvafen.matrix_battery.R.id.recognition_alternate).setVisibility(View.VISIBLE);
					mFeedback.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Fires 30 s after the latest step-3 redraw unless a scan result has removed it, and moves to
	 * the result screen as a failure.
	 */
	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			TLog.d(TAG, "timed out for manual detection");
			++mSteps;
			mSuccessful = false;
			processStep();
		}
	};

	/**
	 * Replaces the indicator's layout params with wrap-content, horizontally centred params and a
	 * top margin given in dp. For example, 54 at density 1.5 gives 81 px, and at density 2.625
	 * gives 141.75, which the int cast truncates to 141.
	 */
	private void setMarginForIndicatorImage(int marginTop) {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final Resources res = getResources();
		params.setMargins(0, (int) (marginTop * res.getDisplayMetrics().density), 0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImage.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		// Removes any pending timeout so it does not run processStep after destruction.
		UiThreadExecutor.removeCallbacks(mTimeoutRunnable);
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that case is ignored.
		try {
			unregisterReceiver(mCallOutAnalyzer);
		} catch (IllegalArgumentException e) {
			// ignore
		}

		super.onDestroy();
	}

	private class CallOutAnalyzer extends BroadcastReceiver {

		/**
		 * Ensures the scan starts at most once per receiver, because several idle broadcasts can
		 * follow the second call.
		 */
		private boolean scanned = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without extras are ignored completely, including the guide advance below.
			if (intent != null && intent.getExtras() != null) {
				final String action = intent.getAction();
				final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

				// After the SIM 2 button, the first idle state schedules the scan 2 s later on the
				// UI thread. The flag is set at once, so later idle broadcasts within those 2 s do
				// not schedule it again.
				if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && mFinishCall && !scanned) {
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							(new ScanEnv()).execute();

							// On HTC, stops the phone-state listener.
							if (Build.MANUFACTURER.toLowerCase(Locale.US).equals("htc")) {
								TelephonyManager tm = (TelephonyManager) DualSimCardAdapter.this.getSystemService(TELEPHONY_SERVICE);
								tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
							}
						}
					};
					UiThreadExecutor.execute(runnable, 2000);
					scanned = true;
				} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
					if (mFinishCall) {
						callOutBundles.add(intent.getExtras());
					} else {
						callOutBundles.add(intent.getExtras());
					}
				}

				// Each outgoing call moves the guide overlay on to its next hint.
				if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
					mGuide.nextGuideView();
				}
			}
		}

		private class ScanEnv extends TAsyncTask<Void, Boolean, Boolean> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// All four detectors run in order and fill the same info object; each one runs
				// even when an earlier one failed.
				final DualSimInfo info = new DualSimInfo();
				final Context context = getApplicationContext();
				final DualSimDetector detector = new DualSimDetector();

				final boolean slot = detector.detectDualSlotForManualTry(context, callOutBundles, info);
				final boolean subscriberId = detector.detectDualSimSubscriberId(context, info);
				final boolean idFromCallLog = detector.detectDualSimIdFromCallLog(context, info, 1, true);
				final boolean uri = detector.detectDualSimUri(context, info);

				// Success needs the slot, subscriber-id and call-log checks; the URI check only
				// chooses between the two modes.
				if (slot && subscriberId && idFromCallLog) {
					if (uri) {
						mMode = DualSimTelephonySync.SIM_MODE_DUAL_ACCOUNT;
					} else {
						mMode = DualSimTelephonySync.SIM_MODE_DUAL;
					}

					// mInfo is set only here, so it stays null after a failed scan.
					mInfo = info;

					StatRecorder.recordDualSim("dual_sim_manual_result", true);

					return true;
				}

				StatRecorder.recordDualSim("dual_sim_manual_result", false);

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A result that arrives before step 3 is dropped.
				if (mSteps < 3) {
					return;
				}

				// Cancels the timeout and moves past step 3 to the result screen, with the scan's
				// outcome as the success flag.
				UiThreadExecutor.removeCallbacks(mTimeoutRunnable);
				mSteps++;

				mSuccessful = result;
				processStep();
			}
		}
	}
}
