/*
 * Exposes methods to JavaScript running in a WebView so a page can read app settings, steer page
 * navigation, show native dialogs and toasts, start an allowed app screen, and open the user's
 * profile. Most entry points take a JSON string, copy the keys they know into locals with
 * defaults, and pass them to a typed overload. Unknown keys are ignored except in sendIntent, and
 * malformed JSON is logged and the call does nothing. Navigation and dialog callbacks go through
 * the IBrowserController, so those calls do nothing when it is null. mPopWebFlag is the only state
 * kept between calls: a page sets it, then popWeb hands it to the controller.
 */
package com.daltedex.smartdialer.voip;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.tools.AppUpdateActivity;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralBridge {
	public static final String JS_HANDLER_NAME = "generalBridge";
	// the app's own screens a page may start by name; sendIntent starts no other
	private static final List<String> PAGE_STARTABLE = Arrays.asList(AppUpdateActivity.class.getName());
	
	private final Activity mActivity;
	private final IBrowserController mController;
	/**
	 * Value that popWeb forwards to setBackward. It persists across JS calls until it is set again
	 * or reset to 0, so a page wanting a particular value must set it before calling popWeb.
	 */
	private int mPopWebFlag = 0;
	
	public GeneralBridge(Activity activity, IBrowserController controller) {
		mActivity = activity;
		mController = controller;
	}
	
	@JavascriptInterface
	public String getAppEnv() {
		// Key order in the result is left to JSONObject. If a put throws, the keys added before it
		// are still returned.
		JSONObject appEnv = new JSONObject();
		try {
			final String kVersion = "version";
			appEnv.put(kVersion, 6661);
			final String kChannelCode = "channelcode";
			appEnv.put(kChannelCode, ChannelCodeUtils.getChannelCode(ModelManager.getContext()));
			final String kLocale = "locale";
			// Joined as language-country, so "en" and "US" give "en-US", and an empty country
			// gives "en-".
			appEnv.put(kLocale, mActivity.getResources().getConfiguration().locale.getLanguage() + "-" +
				mActivity.getResources().getConfiguration().locale.getCountry());
			final String kDomain = "apiDomain";
			// In ServicePrefManager this is always the fixed path "/dynamic/", not a host read
			// from the service file.
			appEnv.put(kDomain, ServicePrefManager.getInst().getWebDomain());
		} catch (JSONException e) {
			TLog.printStackTrace(e);
		}
		return appEnv.toString();
	}
	
	@JavascriptInterface
	public void resetPopWebFlag() {
		mPopWebFlag = 0;
	}
	
	@JavascriptInterface
	public void setPopWebFlag(int numFlag) {
		mPopWebFlag = numFlag;
	}
	
	@JavascriptInterface
	public int getPopWebFlag() {
		return mPopWebFlag;
	}
	
	@JavascriptInterface
	public void popWeb(String backUrl) {
		if (mController != null) {
			mController.setBackward(mPopWebFlag, backUrl);
		}
	}
	
	@JavascriptInterface
	public void pushWeb(String webInfo) {
		try {
			JSONObject info = new JSONObject(webInfo);
			String url = "";
			String title = "";
			// Only "url" and "title" are read, and a missing one stays an empty string, so
			// {"url":"a.html"} pushes "a.html" with an empty title.
			Iterator<String> itr = info.keys();
			while(itr.hasNext()) {
				String key = itr.next();
				final String kUrl = "url";
				if (kUrl.equals(key)) {
					url = info.getString(key);
					continue;
				}
				final String kTitle = "title";
				if (kTitle.equals(key)) {
					title = info.getString(key);
					continue;
				}
			}
			pushWeb(url, title);
		} catch (JSONException e) {
			TLog.printStackTrace(e);
		}
	}
	
	@JavascriptInterface
	public void pushWeb(String url, String title) {
		if (mController != null) {
			mController.setForward(url, title);
		}
	}
	
	@JavascriptInterface
	public void showDialog(String dlgOption) {
		try {
			JSONObject jsOption = new JSONObject(dlgOption);
			// Defaults apply to any key the page leaves out: an empty message, the app's
			// notification title, one button, and no callbacks.
			String message = "";
			String title = mActivity.getString(R.string.voip_notification);
			boolean positiveOnly = true;
			String positiveBtnText = "";
			String positiveBtnCb = null;
			String negativeBtnText = "";
			String negativeBtnCb = null;
			Iterator<String> itr = jsOption.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				final String kMsg = "message";
				if (kMsg.equals(key)) {
					message = jsOption.getString(key);
					continue;
				}
				final String kTitle = "title";
				if (kTitle.equals(key)) {
					title = jsOption.getString(key);
					continue;
				}
				final String kPositiveOnly = "positive_only";
				if (kPositiveOnly.equals(key)) {
					// getBoolean throws on a value that is neither a boolean nor a "true"/"false"
					// string. That aborts the whole call, and no dialog appears.
					positiveOnly = jsOption.getBoolean(key);
					continue;
				}
				final String kPositiveBtnText = "positive_text";
				if (kPositiveBtnText.equals(key)) {
					positiveBtnText = jsOption.getString(key);
					continue;
				}
				final String kPositiveBtnCb = "positive_cb";
				if (kPositiveBtnCb.equals(key)) {
					positiveBtnCb = jsOption.getString(key);
					continue;
				}
				final String kNegativeBtnText = "negative_text";
				if (kNegativeBtnText.equals(key)) {
					negativeBtnText = jsOption.getString(key);
					continue;
				}
				final String kNegativeBtnCb = "negative_cb";
				if (kNegativeBtnCb.equals(key)) {
					negativeBtnCb = jsOption.getString(key);
					continue;
				}
			}
			// For example, {"message":"Hi","positive_only":false,"negative_cb":"onNo"} shows two
			// buttons with default texts and runs onNo only when the negative button is pressed.
			showDialog(message, title, positiveOnly, positiveBtnText, positiveBtnCb, negativeBtnText, negativeBtnCb);
		} catch (JSONException e) {
			TLog.printStackTrace(e);
		}
	}
	
	@JavascriptInterface
	public void showDialog(final String message, final String title, final boolean positiveOnly, 
			final String positiveBtnText, final String positiveBtnCb,
				final String negativeBtnText, final String negativeBtnCb) {
		// JS calls arrive on the bridge's thread; the dialog, and so the callbacks into the page,
		// belong on the main thread
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialogOnUiThread(message, title, positiveOnly, positiveBtnText, positiveBtnCb, negativeBtnText, negativeBtnCb);
			}
		});
	}

	private void showDialogOnUiThread(String message, String title, boolean positiveOnly,
			String positiveBtnText, final String positiveBtnCb,
				String negativeBtnText, final String negativeBtnCb) {
		// dialog type 1 shows only the positive button, 2 shows both
		final TDialog dialog = TDialog.getDefaultDialog(mActivity, positiveOnly ? 1 : 2, title, message);
		if (!TextUtils.isEmpty(positiveBtnText)) {
			dialog.setPositiveBtnText(positiveBtnText);
		}
		// A click handler is attached only when a callback name is given and a controller exists.
		// The handler calls the page method first and then dismisses the dialog.
		if (!TextUtils.isEmpty(positiveBtnCb) && mController != null) {
			dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mController.invokeJSMethod(positiveBtnCb);
					dialog.dismiss();
				}
			});
		}
		// Negative text and callback are ignored entirely when the dialog shows only the positive
		// button.
		if (!positiveOnly) {
			if (!TextUtils.isEmpty(negativeBtnText)) {
				dialog.setNegativeBtnText(negativeBtnText);
			}
			if (!TextUtils.isEmpty(negativeBtnCb) && mController != null) {
				dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mController.invokeJSMethod(negativeBtnCb);
						dialog.dismiss();
					}
				});
			}
		}
		dialog.show();
	}
	
	@JavascriptInterface
	public void showMessageToast(String message, int duration) {
		ToastUtil.showMessage(mActivity, message, duration);
	}
	
	@JavascriptInterface
	public void sendIntent(String info) {
		try {
			// Keys are handled in JSONObject iteration order. className, action and flags
			// configure the intent, and every other key becomes a String extra.
			JSONObject infoJson = new JSONObject(info);
			Intent intent = new Intent();
			Iterator<String> itr = infoJson.keys();
			while(itr.hasNext()) {
				String key = itr.next();
				final String kActivityName = "className";
				if (kActivityName.equals(key)) {
					String className = infoJson.getString(key);
					if (!TextUtils.isEmpty(className)) {
						// A name outside the allow list ends the call at once, so nothing is
						// started even if other keys were already applied.
						if (!PAGE_STARTABLE.contains(className)) {
							return;
						}
						intent.setClassName(mActivity, className);
					}
					continue;
				}
				final String kAction = "action";
				if (kAction.equals(key)) {
					String action = infoJson.getString(key);
					if (!TextUtils.isEmpty(action)) {
						intent.setAction(action);
					}
					continue;
				}
				final String kFlags = "flags";
				if (kFlags.equals(key)) {
					int flags = infoJson.getInt(key);
					// Zero leaves the intent's flags untouched, and any other value replaces them
					// wholesale rather than adding to them.
					if (flags != 0) {
						intent.setFlags(flags);
					}
					continue;
				}
				// getString turns non-string values into text, so {"count":3} adds the extra
				// "count" as "3".
				intent.putExtra(key, infoJson.getString(key));
			}
			// With no className the intent has no component, so the target is resolved from the
			// action alone.
			mActivity.startActivity(intent);
		} catch (JSONException e) {
			TLog.printStackTrace(e);
		}
	}
	
	public void goToEcho() {
	
	}
	
	@JavascriptInterface
	public void goToPersonProfile() {
		// Opens the profile for the host user id from ContactManager, using the context from
		// ModelManager rather than the activity.
		ProfileUtil.startPersonProfile(
				ModelManager.getContext(),
				ContactManager.getInst().getHostUserId());
	}
}
