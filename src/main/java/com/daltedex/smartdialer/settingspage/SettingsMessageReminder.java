/*
 * Activity for message and news notification settings. init reads each switch's state from
 * preferences and attaches one shared click listener, which toggles the tapped switch and saves or
 * applies its new state. The message reminder switch instead goes through the banned-id presenter
 * and is saved only when onUploadBannedIdResult reports success. The banned list fetched at start
 * overrides the stored value. The news switch is saved locally and reported over HTTP on a network
 * background thread, and the reminder container is hidden whenever both message reminders and news
 * are off.
 */
package com.daltedex.smartdialer.settingspage;

import android.os.Bundle;
import android.view.View;

import com.daltedex.battery.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.contract.IUserBannedContract;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.settingspage.presenter.UserBannedPresenter;
import com.daltedex.smartdialer.utils.touchlib.TouchLibStatRecordUtil;
import com.daltedex.smartdialer.utils.touchlib.TouchLibUtilNoticePermanent;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;
import com.daltedex.smartdialer.widget.TSwitch;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingsMessageReminder extends TPBaseActivity implements IUserBannedContract.IUserBannedView {
	private FuncBarSecondaryView mFuncBarSecondaryView;
	private TSwitch mSwitchMessage;
	private boolean mMessageSwitchOn = false;
	private boolean mNewsSwitchOn = false;
	private View mMessageReminderContainer;
	private final static String BANNED_ALL = "banned_all";
	private IUserBannedContract.IUserBannedPresenter mUserBannedPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zenvafen.matrix_battery.R.layout.scr_message_reminder_page);
		mUserBannedPresenter = new UserBannedPresenter(this);
		init();
		doRecordInfo();
	}

	public void doRecordInfo() {
		// The stat event is recorded only when the launching intent carries notice_settings set to
		// true.
		if(getIntent() != null && getIntent().getBooleanExtra("notice_settings",false)){
			TouchLibStatRecordUtil.recordEvent("notice_settings");
		}
	}
	
	private View.OnClickListener mGeneralClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final TSwitch switchView;
			// Back is handled first and returns, so the switch statement below sees only switch
			// ids.
			if (v.getId() == R.id.funcbar_back) {
				finish();
				return;
			}
			switch (v.getId()) {
			case com.zenvafen.matrix_battery.R.id.message_reminder_switch:
				switchView = (TSwitch) v;
				// The listener flips the switch itself and then reads the new state.
				switchView.toggle();
				mMessageSwitchOn = switchView.isChecked();
				// On sends 0 for banned_all and off sends 1. The preference is not written here;
				// it waits for the upload result.
				mUserBannedPresenter.uploadBannedId(BANNED_ALL, mMessageSwitchOn ? 0 : 1);
				break;
				
			case com.zenvafen.matrix_battery.R.id.news_notification_switch:
				switchView = (TSwitch) v;
				switchView.toggle();
				mNewsSwitchOn = switchView.isChecked();
				// mNewsSwitchOn is updated before updateUI, which reads both flags.
				updateUI();
				 
				PrefUtil.setKey("news_notification_switch", switchView.isChecked());
				// The server call runs on the NETWORK thread type of BackgroundExecutor, not in
				// the click handler.
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						if (switchView.isChecked()) {
							// is_close is 0 when news is switched on and 1 when off. It is sent
							// with the auth token in the query string, and the response is not
							// read.
							new HttpClientWrapper(-1).host("news-api.example")
									.port(80)
									.api("/news/push_status")
									.requestMethod(0)
									.message(String.format("?token=%s&is_close=%s", WebSearchLocalAssistant.getAuthToken(), "0"))
									.connectTimeOut(5, TimeUnit.SECONDS)
									.readTimeOut(20, TimeUnit.SECONDS).send();
						}
						else{
							new HttpClientWrapper(-1).host("news-api.example")
									.port(80)
									.api("/news/push_status")
									.requestMethod(0)
									.message(String.format("?token=%s&is_close=%s", WebSearchLocalAssistant.getAuthToken(), "1"))
									.connectTimeOut(5, TimeUnit.SECONDS)
									.readTimeOut(20, TimeUnit.SECONDS).send();
						}
					}
					
				}, BackgroundExecutor.ThreadType.NETWORK);
				break;
			case com.zenvafen.matrix_battery.R.id.message_ring_switch:
				switchView = (TSwitch) v;
				switchView.toggle();
				PrefUtil.setKey("message_reminder_ring_on", switchView.isChecked());
				break;
			case com.zenvafen.matrix_battery.R.id.message_vibration_switch:
				switchView = (TSwitch) v;
				switchView.toggle();
				PrefUtil.setKey("message_reminder_vibration_on", switchView.isChecked());
				break;
			case com.zenvafen.matrix_battery.R.id.message_constant_notification_switch:
				switchView = (TSwitch) v;
				switchView.toggle();
				// The constant notification and floating window states are applied through
				// TouchLibUtilNoticePermanent rather than written to preferences here.
				TouchLibUtilNoticePermanent.setNotificatinStatus(switchView.isChecked(),SettingsMessageReminder.this);
				break;
			case com.zenvafen.matrix_battery.R.id.message_floating_window_switch:
				switchView = (TSwitch) v;
				switchView.toggle();
				TouchLibUtilNoticePermanent.setFloatingBarStatus(switchView.isChecked());
				break;
			default:
				break;
			}
		}
	};

	private void init() {
		mFuncBarSecondaryView = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
		mFuncBarSecondaryView.findViewById(R.id.funcbar_back).setOnClickListener(mGeneralClickListener);
		mSwitchMessage = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.message_reminder_switch);
		TSwitch svMessageRingset = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.message_ring_switch);
		TSwitch svMessageVibrationset = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.message_vibration_switch);
		TSwitch svNews = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.news_notification_switch);
		TSwitch svMessageConstantNotification = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.message_constant_notification_switch);
		TSwitch svMessageFloatingWindow = (TSwitch) findViewById(com.zenvafen.matrix_battery.R.id.message_floating_window_switch);

		// Both flags default to true when their keys were never written.
		mMessageSwitchOn = PrefUtil.getKeyBoolean("message_reminder_status", true);
		mNewsSwitchOn = PrefUtil.getKeyBoolean("news_notification_switch", true);
		mSwitchMessage.setChecked(PrefUtil.getKeyBoolean("message_reminder_status", true));
		svMessageRingset.setChecked(PrefUtil.getKeyBoolean("message_reminder_ring_on", true));
		svMessageVibrationset.setChecked(PrefUtil.getKeyBoolean("message_reminder_vibration_on", true));
		svNews.setChecked(PrefUtil.getKeyBoolean("news_notification_switch", true));
		svMessageConstantNotification.setChecked(PrefUtil.getKeyBoolean("message_constant_notification_switch", false));
		svMessageFloatingWindow.setChecked(PrefUtil.getKeyBoolean("message_floating_window_switch", false));

		mSwitchMessage.setOnClickListener(mGeneralClickListener);
		svMessageRingset.setOnClickListener(mGeneralClickListener);
		svMessageVibrationset.setOnClickListener(mGeneralClickListener);
		svNews.setOnClickListener(mGeneralClickListener);
		svMessageConstantNotification.setOnClickListener(mGeneralClickListener);
		svMessageFloatingWindow.setOnClickListener(mGeneralClickListener);

		mMessageReminderContainer = findViewById(com.zenvafen.matrix_battery.R.id.accept_message_container);
		// Applies the same rule as updateUI once at start, but only hides; updateUI is what makes
		// the container visible again.
		if (!mMessageSwitchOn && !mNewsSwitchOn) {
			mMessageReminderContainer.setVisibility(View.GONE);
		}
		
		// Asks for the banned list; onGetBannedId then overrides the switch and preference set
		// from local storage above.
		mUserBannedPresenter.getBannedId();
	}

	private void updateUI() {
		if (!mMessageSwitchOn && !mNewsSwitchOn) {
			mMessageReminderContainer.setVisibility(View.GONE);
		} else {
			mMessageReminderContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onUploadBannedIdResult(boolean result) {
		if(result){
			updateUI();
			// On success the switch's state becomes the stored one, which is what a later failed
			// upload reverts to.
			PrefUtil.setKey("message_reminder_status", mSwitchMessage.isChecked());
		} else {
			// The server kept the old state: the switch goes back to the stored one.
			mSwitchMessage.setChecked(PrefUtil.getKeyBoolean("message_reminder_status", true));
			mMessageSwitchOn = mSwitchMessage.isChecked();
		}
	}

	@Override
	public void onGetBannedId(List<String> list) {
		
		// banned_all in the list means messages are off; any other list, including an empty one,
		// turns them on. list must be non-null.
		if(list.contains(BANNED_ALL)){
			mSwitchMessage.setChecked(false);
			PrefUtil.setKey("message_reminder_status", false);
		}
		else{
			mSwitchMessage.setChecked(true);
			PrefUtil.setKey("message_reminder_status", true);
		}
		mMessageSwitchOn = mSwitchMessage.isChecked();
		updateUI();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is released when the activity is destroyed, with a guard in case onCreate
		// never created it.
		if(mUserBannedPresenter != null)
			mUserBannedPresenter.unSubscribe();
	}
	
	
}
