/*
 * Shows a list of nearby people and swaps one fragment container between loading, locate-hint,
 * error, no-data, forbidden and normal pages as a fetch moves along. fetchNearbyPersons runs an
 * RxJava chain. It shows loading and checks location on the main thread, calls the network and
 * reshapes the reply on an io thread, then picks a page on the main thread through
 * loadNearbyPersonsSuccess. mPageState is written only by changeToPage and is read by onResume,
 * the back-key hint and the fetch's onCompleted fallback. Preferences hold the sex filter and the
 * user's own visibility; clicks and each successful reply write them, and the popup and header
 * icons read them. A logged-out user gets a login dialog once, and the page finishes on the next
 * resume if they are still logged out.
 */
package com.daltedex.smartdialer.nearby;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.handler.WatchTimeStatHandler;
import com.daltedex.smartdialer.nearby.constants.FromWhereNearby;
import com.daltedex.smartdialer.nearby.listeners.PageChangeListener;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.pages.PageState;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.ForbiddenUseFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.fragments.LocateHintFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResult;
import com.daltedex.smartdialer.sincere.SincereManager;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.websearch.WebSearchLocateManager;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NearbyPersonsActivity extends TPBaseAppCompatActivity implements View.OnClickListener, PageChangeListener, RetryListener {
    /**
     * Used as the log tag and also passed to AccountUtil.login as the source of the login request.
     */
    private static final String TAG = "NearbyPersonsActivity";
    /**
     * Cached in onCreate and used for the popup's row colors.
     */
    private Resources mResources;
    private LinearLayout mToolbar;
    /**
     * Header indicator for the user's own status: VISIBLE while hidden from others, INVISIBLE
     * while visible to others. The popup toggle, the hidden-mode dialog and asyncBindIcons keep it
     * in step with the stored preference.
     */
    private TextView mVisiableStatus;
    private TextView mSettingIcon;
    private TextView mFilterSex;
    /**
     * Badge on the setting icon; it stays until the popup is first opened, which stores a
     * preference that bindSettingIcon then reads.
     */
    private View mRightHint;
    /**
     * Null until the first changeToPage, and onResume treats null as "nothing loaded yet".
     */
    private PageState mPageState;
    /**
     * Built on the first showSettingPopup and reused; the popup row views below stay null until
     * then.
     */
    private PopupWindow mSettingPop;
    private TextView mLookAllIcon;
    private TextView mLookAllText;
    private TextView mLookFemaleIcon;
    private TextView mLookFemaleText;
    private TextView mLookMaleIcon;
    private TextView mLookMaleText;
    /**
     * Replaced only when a normal page is shown; switching to any other page leaves the previous
     * value in place.
     */
    private ScrollListener mScrollListener;
    private TextView mVisibleStatusIcon;
    private TextView mVisibleStatusText;

    /**
     * Set when the login button in showLogin is tapped; if the user comes back still logged out,
     * onResume finishes instead of prompting again.
     */
    private boolean isShowedLogin = false;

    /**
     * Holds the most recent fetch chain; each fetch overwrites it and onDestroy unsubscribes
     * whatever it holds.
     */
    private Subscription mSubscription;

    /**
     * Set in onCreate; onDestroy subtracts it to report how long the page stayed open.
     */
    private long mStartMillis = 0;

    /**
     * Carries the two preference values read on the io thread to the main-thread binding in
     * asyncBindIcons; an empty sex means no filter.
     */
    private static class StatusStruct {
        String sex;
        boolean visibility;

        @Override
        public String toString() {
            return "StatusStruct{" +
                    "sex='" + sex + '\'' +
                    ", visibility=" + visibility +
                    '}';
        }
    }

    /**
     * The "from" extra only chooses which entry event onCreate records; the intent is built on the
     * application context.
     */
    public static Intent getStartIntent(@FromWhereNearby.FromWhereNearbySpec int from) {
        Intent intent = new Intent(TPApplication.getAppContext(), NearbyPersonsActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenvafen.matrix_battery.R.layout.act_nearby_persons);
        mResources = getResources();

        // Taken before any setup so the dwell time reported in onDestroy covers the whole page
        // life.
        mStartMillis = System.currentTimeMillis();

        initView();

        NearbyManager.getInst().cancelNearbyItemNewGuide();

        NearbyManager.getInst().refreshLocate();  //进入页面刷新一次定位

        new SincereManager().initSincereDb();

        // A missing or unknown value falls back to OTHERS and records the "others" entry event.
        int from = getIntent().getIntExtra("from", FromWhereNearby.OTHERS);
        if (from == FromWhereNearby.CALLLOG_BIBI) {
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "enter_nearby_activity_calllog_bibi");
        } else if (from == FromWhereNearby.NOTIFICATION_TASK) {
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "enter_nearby_activity_notification_task_fetch");
        } else if (from == FromWhereNearby.RECOMMEND_USERS) {
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "enter_nearby_activity_recommend_users");
        } else {
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "enter_nearby_activity_others");
        }
        // Sends the entry event right away instead of waiting for the recorder's normal upload.
        StatRecorder.realTimeSend();
    }

    @Override
    protected void onResume() {
        super.onResume();

        WatchTimeStatHandler.getInst().startStat(null);
        // Rebinds the header icons on every resume so preference changes made elsewhere show up
        // here.
        asyncBindIcons(mPageState);

        if (LoginUtil.isLogged()) {
            TLog.i(TAG, "onResume : mPageState=[%s]", mPageState);
            // Fetches only when nothing is shown yet, or the page is the locate hint or error
            // page; a loaded, empty, forbidden or loading page is kept as it is on return from
            // another screen.
            if (null == mPageState || PageState.LocateHint == mPageState || PageState.Error == mPageState) {
                TLog.i(TAG, "onResume : first load");
                fetchNearbyPersons(true);
            }

        } else {
            // The user was already sent to log in and came back without logging in, so the page
            // closes.
            if (isShowedLogin) {
                finish();
            } else {
                showLogin();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startStat in onResume so watch time counts only while the page is in front.
        WatchTimeStatHandler.getInst().pauseStat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fetch chain so its main-thread callbacks no longer swap fragments on a
        // destroyed activity.
        if (null != mSubscription && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }

        // Whole seconds, truncated: 125400 ms gives 125.
        int elapsed = (int) ((System.currentTimeMillis() - mStartMillis) / 1000);
        // The hometown path receives the elapsed seconds and the page's class name as one record.
        HashMap<String, Object> stat = new HashMap<>();
        stat.put("second", elapsed);
        stat.put("page_name", NearbyPersonsActivity.class.getSimpleName());
        TLog.i(TAG, "finish " + stat);

        StatRecorder.record("path_hometown", stat);
        StatRecorder.realTimeSend();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(com.zenvafen.matrix_battery.R.id.act_nearby_persons_back);
        mToolbar = (LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.act_nearby_persons_toolbar);

        // Only back, the title and the setting icon take clicks; the sex and visibility indicators
        // are display only.
        back.setOnClickListener(this);
        findViewById(com.zenvafen.matrix_battery.R.id.act_nearby_persons_title_container).setOnClickListener(this);

        mVisiableStatus = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.act_nearby_persons_visiable_status);
        mVisiableStatus.setTypeface(TouchPalTypeface.ICON2_V6);

        mSettingIcon = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.act_nearby_persons_setting);
        mSettingIcon.setTypeface(TouchPalTypeface.ICON1_V6);

        mFilterSex = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.act_nearby_persons_filter_sex);
        mFilterSex.setTypeface(TouchPalTypeface.ICON3_V6);

        mRightHint = findViewById(com.zenvafen.matrix_battery.R.id.act_nearby_persons_right_hint);

        mSettingIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zenvafen.matrix_battery.R.id.act_nearby_persons_back:
                // The toolbar back button goes through the same once-only visibility hint as the
                // hardware back key.
                showDialogVisibleStatus();
                break;

            case com.zenvafen.matrix_battery.R.id.act_nearby_persons_title_container: {
                // The tap feeds the six-tap debug counter every time, and scrolls the list to the
                // top when AppUtils.isFastClick(600L) reports a fast click and a list fragment has
                // been shown.
                onClick2DebugDb();
                if (AppUtils.isFastClick(600L)) {
                    if (null != mScrollListener) mScrollListener.scrollToTop();
                }
                break;
            }
            case com.zenvafen.matrix_battery.R.id.act_nearby_persons_setting:
                showSettingPopup();
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_icon");
                break;

            case com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_look_all:
                // Each sex row closes the popup, then stores the filter and refetches with
                // isFirstFetch false, so the hidden-mode dialog is not offered.
                if (null != mSettingPop) {
                    mSettingPop.dismiss();
                }
                sexChange("");
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_all");
                break;
            case com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_look_female:
                if (null != mSettingPop) {
                    mSettingPop.dismiss();
                }
                sexChange("female");
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_female");
                break;
            case com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_look_male:
                if (null != mSettingPop) {
                    mSettingPop.dismiss();
                }
                sexChange("male");
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_male");
                break;
            case com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_visible_status: {
                if (null != mSettingPop) {
                    mSettingPop.dismiss();
                }
                // Flips the stored value (default true). Example: stored true becomes false, so
                // the indicator turns VISIBLE, the manager switches to hidden and
                // "click_setting_hide" is recorded.
                boolean isVisibel = !PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true);
                PrefUtil.setKey("nearby_persons_self_is_visible", isVisibel);
                mVisiableStatus.setVisibility(isVisibel ? View.INVISIBLE : View.VISIBLE);
                NearbyManager.getInst().switchVisibleStatus(isVisibel);

                if (isVisibel) {
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_visible");
                } else {
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_hide");
                }
                break;
            }

            default:
                break;
        }
    }

    private void showSettingPopup() {
        // The first opening clears the badge for good by storing the clicked flag.
        if (mRightHint.getVisibility() == View.VISIBLE) {
            mRightHint.setVisibility(View.GONE);
            PrefUtil.setKey("nearby_persons_setting_hint_badge_is_clicked", true);
        }

        if (null == mSettingPop) {
            mSettingPop = new PopupWindow(this);

            mSettingPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mSettingPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // The content is inflated once, and the row listeners and typefaces are set only here.
            View contentView = LayoutInflater.from(this).inflate(com.zenvafen.matrix_battery.R.layout.popupwindow_nearby_persons_setting, null);
            mSettingPop.setContentView(contentView);
            mSettingPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSettingPop.setOutsideTouchable(false);
            mSettingPop.setFocusable(true);

            mLookAllIcon = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_icon_look_all);
            mLookAllIcon.setTypeface(TouchPalTypeface.ICON1_V6);
            mLookAllText = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_text_look_all);
            contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_look_all).setOnClickListener(this);

            mLookFemaleIcon = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_icon_look_female);
            mLookFemaleIcon.setTypeface(TouchPalTypeface.ICON3_V6);
            mLookFemaleText = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_text_look_female);
            contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_look_female).setOnClickListener(this);

            mLookMaleIcon = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_icon_look_male);
            mLookMaleIcon.setTypeface(TouchPalTypeface.ICON3_V6);
            mLookMaleText = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_text_look_male);
            contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_look_male).setOnClickListener(this);

            mVisibleStatusIcon = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_icon_visible_status);
            mVisibleStatusIcon.setTypeface(TouchPalTypeface.ICON2_V6);
            mVisibleStatusText = (TextView) contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_text_visible_status);
            contentView.findViewById(com.zenvafen.matrix_battery.R.id.popupwindow_nearby_persons_setting_visible_status).setOnClickListener(this);
        }

        // The chosen row's icon and text use light_blue_500, and the other rows use grey_600 icons
        // and grey_800 text. Any value other than "male" or "female", including the default "",
        // highlights the "all" row.
        String sex = PrefUtil.getKeyString("nearby_persons_look_sex", "");
        if (TextUtils.equals("male", sex)) {
            mLookAllIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_600));
            mLookAllText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_800));

            mLookFemaleIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_600));
            mLookFemaleText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_800));

            mLookMaleIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
            mLookMaleText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));

        } else if (TextUtils.equals("female", sex)) {
            mLookAllIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_600));
            mLookAllText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_800));

            mLookFemaleIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
            mLookFemaleText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));

            mLookMaleIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_600));
            mLookMaleText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_800));

        } else {
            mLookAllIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));
            mLookAllText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.light_blue_500));

            mLookFemaleIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_600));
            mLookFemaleText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_800));

            mLookMaleIcon.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_600));
            mLookMaleText.setTextColor(mResources.getColor(com.daltedex.battery.R.color.grey_800));

        }

        // The row offers the opposite of the current state: while visible (default true) it shows
        // the "hidden to others" text and hidden icon as the action to take.
        if (PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true)) {
            mVisibleStatusText.setText(com.zenvafen.matrix_battery.R.string.nearby_hidden_to_others);
            mVisibleStatusIcon.setText(com.zenvafen.matrix_battery.R.string.icon_hidden);
        } else {
            mVisibleStatusText.setText(com.zenvafen.matrix_battery.R.string.nearby_visible_to_others);
            mVisibleStatusIcon.setText(com.zenvafen.matrix_battery.R.string.icon_visible);
        }

        try {
            // Drops down under the setting icon, raised by 5 dp.
            mSettingPop.showAsDropDown(mSettingIcon, 0, DimentionUtil.dp2px(-5));
        } catch (Throwable e) {
        }
    }

    private void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    private void sexChange(String sex) {
        // Stored before the fetch because fetchNearbyPersons reads the filter from preferences
        // when it starts, not from this argument.
        PrefUtil.setKey("nearby_persons_look_sex", sex);
        bindSexIcon(sex);

        fetchNearbyPersons(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled; every key path returns false and
        // super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDialogVisibleStatus();
            return false;
        }

        return false;
    }

    private void showDialogVisibleStatus() {
        // The hint shows only on a normal page, with a complete profile, while the user is visible
        // and the hint has never been shown; in every other case the page just finishes.
        if (PageState.Normal == mPageState
                && NearbyManager.getInst().isNearbyComplete()
                && PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true)
                && !PrefUtil.getKeyBoolean("nearby_persons_online_dialog_hint_is_show", false)) {

            final TDialog dialog = TDialog.getDefaultDialog(this,
                    1,
                    getString(com.zenvafen.matrix_battery.R.string.nearby_little_hint_title),
                    getString(com.zenvafen.matrix_battery.R.string.nearby_dialog_hint_message_online_status));

            dialog.setPositiveBtnText(getString(com.zenvafen.matrix_battery.R.string.nearby_i_know));
            dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_online_hint_dialog_i_know");
                    NearbyPersonsActivity.this.finish();
                }
            });
            dialog.show();
            // Marked right after show, so the hint never appears again even if the dialog is
            // closed some other way.
            PrefUtil.setKey("nearby_persons_online_dialog_hint_is_show", true);
        } else {
            finish();
        }
    }

    private void showDialogVisibleSwitch() {
        // Offered once ever, only after the first fetch, when the profile is complete and the user
        // is hidden.
        if (NearbyManager.getInst().isNearbyComplete()
                && !PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true)
                && !PrefUtil.getKeyBoolean("nearby_persons_visible_switch_dialog_hint_is_show", false)) {

            final TDialog dialog = TDialog.getDefaultDialog(this,
                    2,
                    getString(com.zenvafen.matrix_battery.R.string.nearby_dialg_hint_you_open_hidden_mode),
                    getString(com.zenvafen.matrix_battery.R.string.nearby_dialog_hint_when_hidden_is_need_switch_online_status));

            dialog.setPositiveBtnText(getString(com.zenvafen.matrix_battery.R.string.nearby_dialog_hint_switch_to_online));
            dialog.setPositiveBtnBackground(com.zenvafen.matrix_battery.R.drawable.button_bg_positive);
            dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_hidden_hint_dialog_online");
                    dialog.dismiss();

                    // Does the same three steps as the popup toggle's switch to visible:
                    // indicator, preference, then manager.
                    mVisiableStatus.setVisibility(View.INVISIBLE);
                    PrefUtil.setKey("nearby_persons_self_is_visible", true);
                    NearbyManager.getInst().switchVisibleStatus(true);
                }
            });

            dialog.setNegativeBtnText(getString(com.zenvafen.matrix_battery.R.string.nearby_dialog_hint_keep_hidden));
            // Keeping hidden only closes the dialog; the stored status stays hidden.
            dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_hidden_hint_dialog_hide");
                    dialog.dismiss();
                }
            });
            dialog.show();
            PrefUtil.setKey("nearby_persons_visible_switch_dialog_hint_is_show", true);
        }
    }

    @Override
    public void changeToPageLoading() {
        changeToPage(PageState.Loading, LoadingFragment.newInstance(NearbyPersonsActivity.class.getSimpleName()));
    }

    @Override
    public void changeToPageNormal(boolean isFirstFetch, List<NearbyModule> nearbyPersons) {
        NearbyPersonFragment nearbyPersonFragment = NearbyPersonFragment.newInstance(nearbyPersons);
        nearbyPersonFragment.setPageChangeListener(this);
        setScrollListener(nearbyPersonFragment);
        changeToPage(PageState.Normal, nearbyPersonFragment);

        showCompleteProfileDialog();
        if (isFirstFetch) showDialogVisibleSwitch();
    }

    @Override
    public void changeToPageNodata() {
        changeToPage(PageState.NoData, NoDataFragment.newInstance(NearbyPersonsActivity.class.getSimpleName()));
    }

    @Override
    public void changeToPageError() {
        // The error and locate-hint pages call retry(), which refetches with isFirstFetch true.
        ErrorFragment errorFragment = ErrorFragment.newInstance(NearbyPersonsActivity.class.getSimpleName());
        errorFragment.setRetryListener(this);
        changeToPage(PageState.Error, errorFragment);
    }

    @Override
    public void changeToPageLocateHint() {
        LocateHintFragment locateHintFragment = LocateHintFragment.newInstance(NearbyPersonsActivity.class.getSimpleName());
        locateHintFragment.setRetryListener(this);
        changeToPage(PageState.LocateHint, locateHintFragment);
    }

    @Override
    public void changeToForbidden(ForbiddenInfo forbiddenInfo) {
        ForbiddenUseFragment fragment = ForbiddenUseFragment.newInstance(NearbyPersonsActivity.class.getSimpleName(), forbiddenInfo);
        changeToPage(PageState.Forbidden, fragment);
    }

    /**
     * The like-list variant of PageChangeListener is not used by this page.
     */
    @Override
    public void changeToPageNormal(List<LikePerson> likePersons, int likeCount, boolean isFirst, int totalCount) {
        //NOP
    }

    private void changeToPage(PageState state, BaseFragment fragment) {
        // The state is recorded before the replace so that asyncBindIcons and later checks see the
        // new page.
        mPageState = state;
        FragmentUtil.replaceFragment(getSupportFragmentManager(), com.zenvafen.matrix_battery.R.id.act_nearby_persons_container, fragment);

        // Rebinding with the new state decides whether the setting icon shows for this page.
        asyncBindIcons(mPageState);
    }

    private void setNestedScrollingEnabled(final PageState state) {
        // Normal pages let the toolbar scroll away, come back on any upward scroll and snap; every
        // other state uses only exit-until-collapsed.
        TLog.d(TAG, "setNestedScrollingEnabled : state=[%s]", state);
        AppBarLayout.LayoutParams layoutParams =
                (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        if (PageState.Normal == state) {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        }
        mToolbar.setLayoutParams(layoutParams);
    }

    /**
     * Reads both preferences on an io thread and applies them on the main thread; the icons it
     * sets are bound to the state captured at call time, not the state current when onNext runs.
     */
    private void asyncBindIcons(final PageState state) {
        TLog.i(TAG, "asyncBindIcons : state=[%s]", state);
        Observable.just(state)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PageState, StatusStruct>() {
                    @Override
                    public StatusStruct call(PageState pageState) {
                        StatusStruct statusStruct = new StatusStruct();
                        statusStruct.sex = PrefUtil.getKeyString("nearby_persons_look_sex", "");
                        statusStruct.visibility = PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true);
                        return statusStruct;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusStruct>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(StatusStruct statusStruct) {
                        TLog.d(TAG, "asyncBindIcons onNext : statusStruct=[%s]", statusStruct);
                        // Visible to others means the hidden indicator is INVISIBLE, and hidden
                        // means it is VISIBLE.
                        mVisiableStatus.setVisibility(statusStruct.visibility ? View.INVISIBLE : View.VISIBLE);
                        bindSexIcon(statusStruct.sex);
                        bindSettingIcon(state);
                    }
                });

    }


    /**
     * "female" and "male" show a colored icon; any other value, including "", makes the icon
     * INVISIBLE so it keeps its space in the toolbar.
     */
    private void bindSexIcon(String sex) {
        if (TextUtils.equals(sex, "female")) {
            mFilterSex.setVisibility(View.VISIBLE);
            mFilterSex.setText(com.zenvafen.matrix_battery.R.string.female);
            mFilterSex.setTextColor(getResources().getColor(com.zenvafen.matrix_battery.R.color.nearby_female_icon));
        } else if (TextUtils.equals(sex, "male")) {
            mFilterSex.setVisibility(View.VISIBLE);
            mFilterSex.setText(com.zenvafen.matrix_battery.R.string.male);
            mFilterSex.setTextColor(getResources().getColor(com.daltedex.battery.R.color.light_blue_500));
        } else {
            mFilterSex.setVisibility(View.INVISIBLE);
        }
    }

    private void bindSettingIcon(PageState state) {
        // The setting icon shows only on normal or no-data pages once the profile is complete;
        // otherwise both the icon and its badge are hidden.
        if ((PageState.Normal == state || PageState.NoData == state)
                && NearbyManager.getInst().isNearbyComplete()) {
            mSettingIcon.setVisibility(View.VISIBLE);
            if (PrefUtil.getKeyBoolean("nearby_persons_setting_hint_badge_is_clicked", false)) {
                mRightHint.setVisibility(View.GONE);
            } else {
                mRightHint.setVisibility(View.VISIBLE);
            }
        } else {
            mSettingIcon.setVisibility(View.INVISIBLE);
            mRightHint.setVisibility(View.GONE);
        }
    }

    private void showLogin() {
        // The dialog cannot be cancelled, so the login button is its only action; onResume decides
        // what happens when the user returns.
        final TDialog dialog = TDialog.getDefaultDialog(this,
                1,
                getString(com.zenvafen.matrix_battery.R.string.bibi_bibi_hint),
                getString(com.zenvafen.matrix_battery.R.string.nearby_person_need_login));
        // The message view is looked up by id inside the dialog's container to center its text.
        TextView msg = (TextView) dialog.getContainer().findViewById(com.daltedex.battery.R.id.msg);
        msg.setGravity(Gravity.CENTER);
        dialog.setPositiveBtnText(com.zenvafen.matrix_battery.R.string.free_call_guide_login_hint_button_content);
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowedLogin = true;
                dialog.dismiss();
                AccountUtil.login(NearbyPersonsActivity.this, TAG);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void retry() {
        TLog.i(TAG, "retry : ");
        // Retries count as a first fetch, so a success may still offer the hidden-mode dialog.
        fetchNearbyPersons(true);
    }


    private void showCompleteProfileDialog() {
        // Login state is read on the calling thread when just() is built; the preference and
        // completeness checks run on io.
        Observable.just(LoginUtil.isLogged())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isLogin) {
                        // Example: logged in, never shown, profile incomplete gives true; logged
                        // out, already shown, or complete profile gives false and nothing appears.
                        return isLogin && !PrefUtil.getKeyBoolean("nearby_persons_is_show_init_complete_profile", false)
                                && !NearbyManager.getInst().isNearbyComplete();
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean shouldShow) {
                        if (shouldShow) {
                            // The flag is stored on the io thread before the dialog is added, so
                            // the dialog appears at most once.
                            PrefUtil.setKey("nearby_persons_is_show_init_complete_profile", true);
                        }
                        return shouldShow;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        CompleteProfileHintDialogFragment fragment = CompleteProfileHintDialogFragment.newInstance(CompleteProfileHintDialogFragment.KIND_ENTRY, null);
                        // commitAllowingStateLoss lets the add go through even if the activity has
                        // already saved its state.
                        getSupportFragmentManager().beginTransaction()
                                .add(fragment, CompleteProfileHintDialogFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }
                });
    }

    private void fetchNearbyPersons(final boolean isFirstFetch) {
        // The sex filter is read when the chain is built; isFirstFetch is only passed on to
        // changeToPageNormal.
        mSubscription = Observable.just(PrefUtil.getKeyString("nearby_persons_look_sex", ""))
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Loading is shown before the location check so the locate-hint page can
                        // replace it.
                        changeToPageLoading();
                        return s;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // When not located, the hint page replaces loading and no network call is
                        // made. onCompleted then sees LocateHint rather than Loading and leaves
                        // the hint in place.
                        boolean isLocate = WebSearchLocateManager.getInst().isLocated();
                        if (!isLocate) changeToPageLocateHint();
                        return isLocate;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<NearbyMutipleResponse>>() {
                    @Override
                    public Observable<NearbyMutipleResponse> call(String s) {
                        // The stored filter goes to the request as is; "" asks for everyone.
                        return NetHandler.getInst().fetchNearbyPersons(s);
                    }
                })
                .filter(new Func1<NearbyMutipleResponse, Boolean>() {
                    @Override
                    public Boolean call(NearbyMutipleResponse nearbyRespnse) {
                        // Only a non-null reply with the OK result code, a result and a module
                        // list reaches the steps below.
                        return null != nearbyRespnse && nearbyRespnse.resultCode == NetHandler.RESULT_OK && null != nearbyRespnse.result && null != nearbyRespnse.result.moduleList;
                    }
                })
                .map(new Func1<NearbyMutipleResponse, NearbyMutipleResponse>() {
                    @Override
                    public NearbyMutipleResponse call(NearbyMutipleResponse nearbyRespnse) {
                        //服务器返回是自己是否可见。0=可见，1=隐身
                        PrefUtil.setKey("nearby_persons_self_is_visible", nearbyRespnse.result.whetherHidden == 0);
                        //首个模块为praise时移除并更新点赞数
                        if (nearbyRespnse.result.moduleList.size() > 0) {
                            NearbyModule first = nearbyRespnse.result.moduleList.get(0);
                            if (null != first && TextUtils.equals(first.name, "praise")) {
                                nearbyRespnse.result.moduleList.remove(0);
                                NearbyManager.getInst().updateLikeCount(first.praiseCount);
                            } else {
                                NearbyManager.getInst().updateLikeCount(0);
                            }
                        }
                        // Whatever excludeContacts returns is what the main thread receives.
                        return NearbyManager.getInst().excludeContacts(nearbyRespnse);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NearbyMutipleResponse>() {
                    // The list is shown on onNext, so by the time onCompleted runs the state is no
                    // longer Loading and nothing changes there.
                    @Override
                    public void onCompleted() {
                        // A reply that is not 2000, or has no module list, is dropped by the
                        // filter above and brings no onNext: the page would stay on Loading, so
                        // it turns to the error page with its retry.
                        if (PageState.Loading == mPageState) {
                            changeToPageError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception from the network call or the mapping steps shows the error
                        // page with its retry.
                        TLog.e(TAG, "load nearby person error:" + e.getMessage());
                        changeToPageError();
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(NearbyMutipleResponse nearbyRespnse) {
                        loadNearbyPersonsSuccess(isFirstFetch, nearbyRespnse);
                    }
                });
    }

    private void loadNearbyPersonsSuccess(boolean isFirstFetch, NearbyMutipleResponse nearbyRespnse) {
        NearbyMutipleResult result = nearbyRespnse.result;
        List<NearbyModule> moduleList = result.moduleList;
        // The forbidden flag wins even when modules are present. Otherwise an empty list, such as
        // one that held only the praise module, gives the no-data page.
        if (1 == result.forbiddenEnable) {
            changeToForbidden(result.forbidden);
        } else if (null == moduleList || moduleList.size() <= 0) {
            changeToPageNodata();
        } else {
            changeToPageNormal(isFirstFetch, moduleList);
        }
    }

    /**
     * Times of the last six title taps, oldest first; null until the first tap and reset to null
     * after each trigger.
     */
    private long[] mHits = null;

    // 六次连续点击在2.6秒内时复制数据库文件，用于调试
    private void onClick2DebugDb() {
        if (mHits == null) {
            mHits = new long[6];
        }
        // Shifts the times left, dropping the oldest, then stores now in the last slot.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = System.currentTimeMillis();
        // Example: taps at 0, 400, 800, 1200, 1600 and 2000 ms leave 2000 ms between the oldest
        // and now, which is within 2600, so the copy runs. With fewer than six taps the oldest
        // slot is still 0, so the gap is far too large.
        if ((System.currentTimeMillis() - mHits[0]) <= 2600) {
            // Clearing the array means the next copy needs six new taps.
            mHits = null;
            FileUtils.copyDatabaseFile();
        }
    }
}
