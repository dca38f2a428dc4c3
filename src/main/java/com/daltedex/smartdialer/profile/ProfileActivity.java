/*
 * Shows a user profile page whose data comes from a ProfileManager built from the "extra"
 * parcelable. onCreate parses the intent before building the UI, because the top bar's right
 * action depends on whether the profile belongs to the host. initUI registers six sub-views that
 * use this Activity as their delegate, and notifyUserInfoChanged refreshes the title and then each
 * sub-view in turn. Scrolling fades in the top bar and status bar. The page records a show event
 * on create, pauses and resumes a watch-time stat with the Activity, and reports the seconds
 * watched whenever finish runs.
 */
package com.daltedex.smartdialer.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.andes.personalprofile.ProfileExtra;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.ui.activity.profile.ProfileEditActivity;
import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.activity.BaseActivity;
import com.daltedex.dialer.base.ui.StatusBarUtil;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.hometown.handler.WatchTimeStatHandler;
import com.daltedex.smartdialer.profile.delegate.IProfileMainDelegate;
import com.daltedex.smartdialer.profile.delegate.IProfileSubViewDelegate;
import com.daltedex.smartdialer.profile.manager.ProfileManager;
import com.daltedex.smartdialer.profile.uitools.MyScrollView;
import com.daltedex.smartdialer.profile.uitools.banner.ProfileBannerView;
import com.daltedex.smartdialer.profile.uitools.bottombar.ProfileBottomBar;
import com.daltedex.smartdialer.profile.uitools.fans.ProfileFansView;
import com.daltedex.smartdialer.profile.uitools.info.ProfileInfoView;
import com.daltedex.smartdialer.profile.uitools.tweet.ProfileTweetEntranceLayout;
import com.daltedex.smartdialer.profile.uitools.widget.FlowerView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileActivity extends BaseActivity implements IProfileMainDelegate {

    private static final String TAG = "ProfileActivity";

    private ProfileManager mProfileManager;
    private ArrayList<IProfileSubViewDelegate> mSubViews = new ArrayList<>();
    private ProfileExtra mExtra;
    /**
     * Set before parseIntent, so that a finish() triggered by a bad intent still reports a
     * duration measured from creation.
     */
    private long mStartMillis = 0L;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each sub-view registered in initUI is told about destruction after the Activity's own
        // teardown.
        for (IProfileSubViewDelegate subView : mSubViews) {
            subView.onDestroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.changeStatusBarV2(this);

        mStartMillis = System.currentTimeMillis();

        // This must run before initUI, which reads isHostProfile from the manager that parseIntent
        // creates.
        parseIntent();

        setContentView(com.zenvafen.matrix_battery.R.layout.scr_profile);

        initUI();
        loadUserInfo();

        // Falls back to the default source in the stat key when there is no extra.
        StatRecorder.record("EV_PROFILE", "EV_PROFILE_SHOW", String.format("profile_show_%s", mExtra == null ? ProfileUtil.FROM_OTHERS : mExtra.fromWhere));

        if (null != mProfileManager) {
            // Reports the profile view for the manager's user id; it is skipped when parsing
            // failed and no manager exists.
            ProfileUtil.recordProfileToNetwork(mProfileManager.getUserId(), 400, "");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new extra is the one to read, and the new user's info is loaded at once.
        setIntent(intent);
        // A valid new extra replaces both mExtra and the manager; sub-views reach the manager
        // through getProfileManager, so they pick up the new one without being re-registered.
        parseIntent();
        if (mProfileManager != null) {
            loadUserInfo();
            mProfileManager.loadRemoteUserInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Remote info is fetched again every time the page returns to the foreground, not only on
        // first creation.
        mProfileManager.loadRemoteUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The watch-time stat runs only while the page is resumed and is paused in onPause.
        WatchTimeStatHandler.getInst().startStat(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        WatchTimeStatHandler.getInst().pauseStat();
    }

    private void parseIntent() {
        mExtra = getIntent().getParcelableExtra("extra");

        if (mExtra != null && !TextUtils.isEmpty(mExtra.userId)) {
            mProfileManager = new ProfileManager(mExtra.userId, mExtra.fromWhere);
            mProfileManager.setMainTabDelegate(this);
        } else {
            TLog.e(TAG, "parseIntent : param error!!! mExtra=[%s]", mExtra);
            // Finishing here also runs the overridden finish(), so a stat is recorded even for a
            // rejected intent.
            finish();
        }
    }

    /**
     * Both right-side ids route to the same action, because the host profile shows a text button
     * while other profiles show an icon.
     */
    private View.OnClickListener mFuncBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.funcbar_back:
                    onBackClick();
                    break;
                case R.id.funcbar_right:
                case R.id.funcbar_right_iv:
                    onRightActionClick();
                    break;
            }
        }
    };

    private void initUI() {
        FuncBarSecondaryView funcBar = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        funcBar.findViewById(R.id.funcbar_back).setOnClickListener(mFuncBarListener);
        // Only the host's own profile gets a text button styled at 16dp; all other profiles get an
        // icon button.
        if (null != mProfileManager && mProfileManager.isHostProfile()) {
            funcBar.setRightBtnString("编辑");
            ((TextView) funcBar.findViewById(R.id.funcbar_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ((TextView) funcBar.findViewById(R.id.funcbar_right)).setTextColor(getResources().getColor(com.zenvafen.matrix_battery.R.color.funcbar_button_color));
        } else {
            funcBar.setRightBtnIcon(com.daltedex.feedsnews.R.drawable.navigation_more_icon, mFuncBarListener);
        }
        // The text button's listener is set in both branches.
        funcBar.findViewById(R.id.funcbar_right).setOnClickListener(mFuncBarListener);

        MyScrollView container = (MyScrollView) findViewById(com.zenvafen.matrix_battery.R.id.container);
        container.setScrollViewListener(mOnScrollListener);

        // The top bar starts fully transparent and is faded in by the scroll listener.
        funcBar.setAlpha(0);
        findViewById(com.zenvafen.matrix_battery.R.id.status_bar).setAlpha(0);

        ProfileBannerView bannerView = (ProfileBannerView) findViewById(com.zenvafen.matrix_battery.R.id.profile_banner);
        ProfileFansView fansView = (ProfileFansView) findViewById(com.zenvafen.matrix_battery.R.id.profile_fans);
        ProfileInfoView infoView = (ProfileInfoView) findViewById(com.zenvafen.matrix_battery.R.id.profile_info);
        ProfileBottomBar bottomBar = (ProfileBottomBar) findViewById(com.zenvafen.matrix_battery.R.id.profile_bottom);
        FlowerView flowerView = (FlowerView) findViewById(com.zenvafen.matrix_battery.R.id.profile_flower);
        ProfileTweetEntranceLayout profileTweetEntrance = (ProfileTweetEntranceLayout) findViewById(com.zenvafen.matrix_battery.R.id.src_profile_tweet_entrance);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flowerView.getLayoutParams();

        // bottomMargin works out to available height minus screen width minus 105dp: for example,
        // at 1080px width, 1920px height and 105dp = 315px, the margin is 1080 + 315 - 1920 =
        // -525, giving a bottom margin of 525px.
        int margin = screenWidth + DimentionUtil.dp2px(105) - ScreenSizeUtil.getAvailScreenHeight();
        layoutParams.bottomMargin = -1 * margin;

        // Each sub-view receives this Activity as its delegate, through which it reaches the
        // shared ProfileManager and the back and right actions.
        bannerView.setMainTabDelegate(this);
        fansView.setMainTabDelegate(this);
        infoView.setMainTabDelegate(this);
        bottomBar.setMainTabDelegate(this);
        flowerView.setMainTabDelegate(this);
        profileTweetEntrance.setMainTabDelegate(this);

        // The list order is the order in which onUserInfoChanged and onDestroy reach the
        // sub-views.
        mSubViews.add(bannerView);
        mSubViews.add(fansView);
        mSubViews.add(infoView);
        mSubViews.add(bottomBar);
        mSubViews.add(flowerView);
        mSubViews.add(profileTweetEntrance);
    }

    private MyScrollView.ScrollViewListener mOnScrollListener = new MyScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(View view, int x, int y, int oldx, int oldy) {
            int topBarHeight = DimentionUtil.getDimen(R.dimen.funcbar_height) + StatusBarUtil.getStatusBarHeight(ProfileActivity.this);
            // Alpha rises linearly over the height of the top bar: with a 150px bar, y = 75 gives
            // 0.5 and any y of 150 or more gives 1.0.
            float curAlpha = (float) y < topBarHeight ? y / (topBarHeight * 1.0f) : 1.0f;

            // The banner is then told whether the bar is visible at all, that is, whether alpha is
            // above zero.
            findViewById(R.id.funcbar_secondary).setAlpha(curAlpha);
            findViewById(com.zenvafen.matrix_battery.R.id.status_bar).setAlpha(curAlpha);

            ((ProfileBannerView) findViewById(com.zenvafen.matrix_battery.R.id.profile_banner)).onTopBarShown(curAlpha > 0);
        }
    };

    /**
     * Reads the cached user info through the manager; nothing happens when no manager exists.
     */
    private void loadUserInfo() {
        if (mProfileManager != null) {
            mProfileManager.loadLocalUserInfo();
        }
    }

    /**
     * The title is set from the manager's user name before the sub-views are refreshed in
     * registration order.
     */
    private void updateView() {
        ((FuncBarSecondaryView) findViewById(R.id.funcbar_secondary)).setTitleString(mProfileManager.getUserName());

        for (IProfileSubViewDelegate view : mSubViews) {
            view.onUserInfoChanged();
        }
    }

    /*--------------------------------- delegate region  -------------------------------*/
    @Override
    public ProfileManager getProfileManager() {
        return mProfileManager;
    }

    @Override
    public void notifyUserInfoChanged() {
        // This is the delegate entry point through which the manager or sub-views trigger a full
        // view refresh.
        updateView();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Integer division truncates to whole seconds: a page open for 95,400 ms reports 95.
        int watchTime = (int) ((System.currentTimeMillis() - mStartMillis) / 1000);
        HashMap<String, Object> values = new HashMap<>();
        values.put("second", watchTime);
        values.put("page_name", ProfileActivity.class.getSimpleName());

        TLog.i(TAG, "finish " + values);

        StatRecorder.record("path_hometown", values);
        // The stat is sent immediately, since the Activity is closing.
        StatRecorder.realTimeSend();
    }

    @Override
    public void onRightActionClick() {
        if (mProfileManager == null) {
            TLog.i(TAG, "onRightActionClick : mProfileManager is not inited !!!");
            return;
        }

        if (mProfileManager.isHostProfile()) {
            startActivity(new Intent(this, ProfileEditActivity.class));
        } else {
            // A new popup is built on each click and anchored to the icon; show() displays nothing
            // if the extra lacks a userId.
            new OptionsMenuPopupWindow(this).show(findViewById(R.id.funcbar_right_iv), mExtra);
        }
    }

    /*--------------------------------- delegate region  -------------------------------*/

}
