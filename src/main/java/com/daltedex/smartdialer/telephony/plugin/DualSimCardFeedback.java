/*
 * Runs a feedback form with two required text fields, a details field and a contact field, and
 * keeps the submit button disabled until both are long enough. Each edit to either field re-checks
 * the lengths through a shared watcher. Submitting first checks the network, then swaps the form
 * for a status view, sets hasSubmitted and closes the screen 500 ms later. Back navigation reads
 * the UPSTREAM extra and hasSubmitted to decide whether to relaunch the startup screen before
 * finishing.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;

public class DualSimCardFeedback extends TSkinActivity {

	private EditText mEtDetails;
	private EditText	mEtContact;
	private TextView mBtnSubmit;

	/**
	 * Set only after doSubmit passes the network check, and read by onBackPressed to choose
	 * between returning to the launcher screen and relaunching the startup screen.
	 */
	private boolean hasSubmitted;

	/**
	 * DualSimCardSetting.onActivityResult reads this key: FEEDBACK_TYPE_ONE opens its reverse
	 * dialog and FEEDBACK_TYPE_TWO opens its solution dialog.
	 */
	public final static String FEEDBACK_TYPE = "feedback_type";
	public final static String FEEDBACK_TYPE_ONE = "feedback_type_one";
	public final static String FEEDBACK_TYPE_TWO = "feedback_type_two";
	/**
	 * Intent extra key holding the launching screen's class name, which onBackPressed compares
	 * with DualSimCardSetting's name.
	 */
	public static final String UPSTREAM = "DualSimCardFeedback-Upstream";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(this).inflate(R.layout.scr_dualsimfeedback, null));

		hasSubmitted = false;

		mEtDetails = (EditText) findViewById(R.id.dual_sim_feedback_content);
		mEtContact = (EditText) findViewById(R.id.dual_sim_feedback_contact);
		mBtnSubmit = (TextView) findViewById(R.id.dual_sim_feedback_submit);
		mEtDetails.addTextChangedListener(new EditTextWatcher());
		mEtContact.addTextChangedListener(new EditTextWatcher());
		setAsMandatoryField((TextView) findViewById(R.id.suggestions));
		setAsMandatoryField((TextView) findViewById(R.id.contact_information));
		// Starts disabled because both fields are empty; from here on only refreshSubmitStatus and
		// doSubmit change it.
		mBtnSubmit.setEnabled(false);

		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				if (id == com.daltedex.battery.R.id.funcbar_back) {
					onBackPressed();
				} else if (id == R.id.dual_sim_feedback_submit) {
					doSubmit();
				}
			}
		};
		findViewById(R.id.dual_sim_feedback_submit).setOnClickListener(clickListener);
		findViewById(com.daltedex.battery.R.id.funcbar_back).setOnClickListener(clickListener);
	    
	}

	@Override
	public void onBackPressed() {
		String upstream = getIntent().getStringExtra(UPSTREAM);
		// Example: if this screen was opened from DualSimCardSetting and nothing was submitted, it
		// just finishes and the settings screen shows again; with a null or different upstream, or
		// after a submit, the startup intent runs first.
		if (hasSubmitted || !TextUtils.equals(upstream, DualSimCardSetting.class.getName())) {
			startActivity(IntentUtil.getStartupIntentClearTop(DualSimCardFeedback.this));
		}
		finish();
	}

	private void setAsMandatoryField(TextView tv) {
		CharSequence s = tv.getText().toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(s);
		// The span covers only the appended asterisk: a label "Contact" of length 7 gives start 7
		// and end 8.
		int start = ssb.length();
		ssb.append("*");
		int end = ssb.length();
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(com.daltedex.battery.R.color.red_400)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}
	
	private void refreshSubmitStatus() {
		// Lengths are counted before trimming, so 6 details characters with 4 contact characters
		// enable the button, while 5 with 4 do not.
		boolean enabled = mEtDetails.getText().length() > 5 && mEtContact.getText().length() > 3;
		mBtnSubmit.setEnabled(enabled);
	}

	private class EditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			refreshSubmitStatus();
		}
	};
	
	private void doSubmit() {
		final String details = mEtDetails.getText().toString().trim();
		final String contact = mEtContact.getText().toString().trim();
		// Without a network only a toast appears, and the form and the enabled button stay so the
		// user can retry.
		if (!NetworkUtil.isNetworkAvailable()) {
			Toast.makeText(DualSimCardFeedback.this, R.string.feedback_warning_no_network, Toast.LENGTH_LONG).show();
		} else {
			// Disabling the button stops a second submit during the delay before the screen
			// closes.
			mBtnSubmit.setEnabled(false);
			findViewById(R.id.feedback_container).setVisibility(View.GONE);
			findViewById(R.id.feedback_submit_status).setVisibility(View.VISIBLE);
			hasSubmitted = true;
			// The status view stays on screen for 500 ms before the activity closes on the UI
			// thread.
			UiThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
		}
	}
}
