/*
 * Customizes the main settings page through the ICustomConfig callbacks, and runCustomConfig must
 * run first. It builds the logout button container that onResume shows or hides by login state. It
 * also hides the permission cell, or wires it to the permission flow, depending on whether the
 * guide strategy supports export. Confirming logout records statistics, updates preferences,
 * registers an account listener and logs out, and the listener leaves the page on success. A
 * character-size change restarts the activity and sets a static flag, so the next back press
 * relaunches the startup screen with a recreate extra.
 */
package com.daltedex.smartdialer.settingspage;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.account.IAccountListener;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.permission.PermissionGuideGenerator;
import com.daltedex.permission.accessibilitypermission.AccessibilityPermissionProcessHaiLaiDianActivity;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.HashMap;

public class SettingsMainConfig implements ICustomConfig {
    private static final String TAG = "SettingsMainConfig";
    private static final String KEY_PERMISSION = "permission";
    private SettingsCommonPage mPage;
    private Activity mActivity;
    private View mLoginView;
    private TDialog mLogoutDialog;
    private IAccountListener mLoginListener;

    @Override
    public void runCustomConfig(SettingsCommonPage page, Activity activity) {
        mPage = page;
        mActivity = activity;
        // initLogoutButton must come before initInfoAboutLoginLogout because it is what assigns
        // mLoginView.
        initLogoutButton();
        initInfoAboutLoginLogout();
        if (!PermissionGuideGenerator.generateGuideStratagy(activity).supportGuideExport()) {
            mPage.findCellByKey(KEY_PERMISSION).setVisibility(View.GONE);
        } else {
            mPage.findCellByKey(KEY_PERMISSION).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccessibilityPermissionProcessHaiLaiDianActivity.start(mActivity, true);
                }
            });
        }
    }

    /**
     * Static, so it outlives the finish and restart done in onSettingsChange and is still set when
     * back is pressed; onBackPressed clears it after use.
     */
    private static boolean sNeedRecreate = false;

    @Override
    public void onSettingsChange(String key) {
        if (key.equals("character_size")) {
            // The ratio is recomputed before the activity is finished and restarted with its own
            // intent.
            DimentionUtil.calcuateRatio();
            mActivity.finish();
            mActivity.startActivity(mActivity.getIntent());
            sNeedRecreate = true;
        }
    }

    @Override
    public int getPageResourceId() {
        return R.xml.settings_main_page;
    }

    @Override
    public boolean getShouldInterceptStateChange(String key) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        AccountUtil.unregisterListener(mLoginListener);
        // After a character-size change, leaving settings relaunches the startup activity with
        // clear-top and a recreate extra. The flag is reset first so this happens once per change.
        if (sNeedRecreate) {
            sNeedRecreate = false;
            Intent intent = IntentUtil.getStartupIntentClearTop(mActivity);
            intent.putExtra("recreate", true);
            mActivity.startActivity(intent);
        }
        return false;
    }

    @Override
    public void onClickChange(String key, Object value) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        // Login state can change while the page is away, so visibility is recomputed on every
        // resume; mLoginView is null until runCustomConfig has run.
        mLoginView.setVisibility(LoginUtil.isLogged() ? View.VISIBLE : View.GONE);
    }

    private void initInfoAboutLoginLogout() {
        mLoginView.setVisibility(LoginUtil.isLogged() ? View.VISIBLE : View.GONE);
    }

    private void initLogoutButton() {
        int width, height;
        int margin;
        TextView logoutButton;
        RelativeLayout.LayoutParams params;

        RelativeLayout layout = new RelativeLayout(mPage.getContext());
        logoutButton = new TextView(mPage.getContext());
        logoutButton.setText(TPApplication.getAppContext().getText(
                R.string.setting_logout));
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil
                .getTextSize(com.daltedex.battery.R.dimen.basic_text_size_4_5));
        logoutButton.setTextColor(SkinManager.getInst().getColor(
                com.daltedex.battery.R.color.white));
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setBackgroundDrawable(SkinManager.getInst().getDrawable(
                R.drawable.share_logout_btn_bg));
        width = DimentionUtil.getDimen(R.dimen.logout_btn_width);
        height = DimentionUtil.getDimen(R.dimen.logout_btn_height);
        params = new RelativeLayout.LayoutParams(width,
                height);
        // The button is centred in its own RelativeLayout, with equal top and bottom margins taken
        // from logout_btn_margin.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        margin = DimentionUtil.getDimen(R.dimen.logout_btn_margin);
        params.topMargin = margin;
        params.bottomMargin = margin;
        layout.addView(logoutButton, params);
        mPage.addExtraView(layout);
        // The whole container, not just the button, is shown or hidden, so its margins disappear
        // with it when logged out.
        mLoginView = layout;
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    private void showLogoutDialog() {
        // A second tap while the dialog is up does nothing, so only one logout dialog exists at a
        // time.
        if (null != mLogoutDialog && mLogoutDialog.isShowing()) {
            return;
        }
        mLogoutDialog = new TDialog(mActivity, 2);
        mLogoutDialog.setContentView(R.layout.dlg_personal_center_logout);
        mLogoutDialog.setTitle(R.string.dlg_standard_title);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both buttons, and the button id picks the branch. Either
                // branch clears mLogoutDialog, so the next tap builds a fresh dialog.
                HashMap<String, Object> records = new HashMap<String, Object>();
                int id = v.getId();
                if (id == com.daltedex.battery.R.id.negativeBtn) {
                    mLogoutDialog.dismiss();
                    // center_click_logout_confirm is 0 for cancel and 1 for confirm, in the same
                    // path_personal_center event.
                    records.put("center_click_logout_confirm", 0);
                    StatRecorder.record("path_personal_center", records);
                    mLogoutDialog = null;
                } else if (id == com.daltedex.battery.R.id.positiveBtn) {
                    PrefEssentialUtil.setKey("log_out_manually", true);
                    // A dial_style of 1 is reset to 0 on logout; other values, including the -1
                    // returned for an unset key, are left alone.
                    if (PrefUtil.getKeyInt("dial_style", -1) == 1) {
                        PrefUtil.setKey("dial_style", 0);
                    }
                    mLogoutDialog.dismiss();
                    // Read before logout() runs, so the record carries the number held when the
                    // user confirmed.
                    final String phoneNumber = PrefEssentialUtil.getKeyString("touchpal_phonenumber_account", "");
                    records.put("center_click_logout_confirm", 1);
                    records.put("center_logout_number", phoneNumber);
                    StatRecorder.record("path_personal_center", records);
                    logout();
                    mLogoutDialog = null;
                }
            }
        };

        mLogoutDialog.setOnNegativeBtnClickListener(onClickListener);
        mLogoutDialog.setOnPositiveBtnClickListener(onClickListener);
        mLogoutDialog.show();
    }

    private void logout() {
        // The listener is registered before logout starts, so it is in place when the
        // logout-success callback comes.
        initAccountListener();
        AccountUtil.logout(mActivity, false);
    }

    private void initAccountListener() {
        // Registered at most once per instance; onBackPressed unregisters it.
        if (mLoginListener != null) {
            return;
        }
        mLoginListener = new IAccountListener() {
            @Override
            public void onLoginSuccess(String account) {

            }

            @Override
            public void onLogoutSuccess(boolean isActive) {
                TLog.i("NEW_LOGIN SettingsMainConfig", "isKickOff: " + "%s"
                        , isActive);
                // A successful logout leaves the settings page by a back press on the activity.
                mActivity.onBackPressed();
            }
        };
        AccountUtil.registerListener(mLoginListener);
    }

}
