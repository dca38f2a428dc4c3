/*
 * Drives a rewards tab that shows the user's cash and coin balances, a task list, an
 * unread-message bell and a login header, and offers a once-a-day auto sign-in dialog. The view is
 * built lazily: onVisibleCreateView inflates the layout and wires the host activity's signals, and
 * the first time the personal tab is started or selected, doInit binds the views, shows a loading
 * hint and emits the init-finished signal. Combined signals then fetch data through the presenter
 * once init and resume have both happened, or whenever the tab is selected after init. The
 * presenter answers through the IProfitView callbacks, which swap the hint fragment for the task
 * list or an error page and refresh balances from preferences. An account listener registered in
 * onCreate and removed in onDestroy keeps the header and balances in step with login and logout.
 */
package com.daltedex.smartdialer.v6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.zenvafen.matrix_battery.log.FragmentsLogClickListener;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.tools.uitools.ProfilePhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.account.IAccountListener;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.fragment.ErrorPageFragment;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.performance.PerformanceMonitor;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.smartdialer.publicnumber.controller.FuWuHaoDetailActivity;
import com.daltedex.smartdialer.publicnumber.engine.FuWuHaoWalletManager;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.share.IShareCallback;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.CustomLogUtil;
import com.daltedex.smartdialer.utils.LayoutParaUtil;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.v6.signInPackage.AutoSignInDialogFragment;
import com.daltedex.smartdialer.v6.signInPackage.adapter.TasksUIAdapter;
import com.daltedex.smartdialer.v6.signInPackage.holder.InviteViewHolder;
import com.daltedex.smartdialer.v6.signInPackage.interfaces.IProfitView;
import com.daltedex.smartdialer.v6.signInPackage.model.AutoSignInResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.ProfitHomeResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.resultbean.InviteTypeBean;
import com.daltedex.smartdialer.v6.signInPackage.presenter.ProfitTabPresenter;
import com.daltedex.smartdialer.v6.signInPackage.util.JumpCenterUtil;
import com.daltedex.smartdialer.v6.utils.InviteShareUtils;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TPDProfitFragment extends TPDTabFragment implements View.OnClickListener, IShareCallback, IProfitView
{
    /**
     * Used as the log tag and as the origin tag passed to AccountUtil.login from the invite and
     * bell paths.
     */
    public static final String TAG = "TPDProfitFragment";
    private ProfilePhotoView mSelfAvatarPhotoView;

    private TextView mLoginTextView;

    private TextView mLoginSubTitle;

    /*
    用来显示提现item的位置
     */
    private View mChangeItemView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives the view; its callbacks
     * null-check the view fields because they can fire while no view exists.
     */
    private IAccountListener mLoginListener;

    /*
    显示钱数的标签
     */
    private TextView mChangeItemViewNum;

    /*
    消息按钮，Message
     */
    private ImageView mBellCountTv;
    /**
     * Tapping this icon opens the message center; mBellCountTv above is only the unread marker,
     * shown when the wallet unread count is nonzero.
     */
    private ImageView mBellIconTv;

    /*
    用来显示冒泡币item的位置
     */
    private View mCoinItemView;

    /*
    显示冒泡币的标签
     */
    private TextView mCoinItemViewNum;

    /*
    用来显示资产item的位置
     */
    private View mAssetItemView;

    /*
    Tip fragment
     */
    private LoadingFragment mLoadingFragment;

    /**
     * Created in onCreate with this fragment as its view, so results come back through the
     * IProfitView methods below; its subscriptions are released in onDestroy.
     */
    private ProfitTabPresenter mProfitPresenter;

    /**
     * The activity's support fragment manager, not a child manager; hint fragments and the sign-in
     * dialog are committed through the activity.
     */
    private FragmentManager mFragmentManager;

    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter on every home result in updateHomeUI and null until the first one
     * arrives.
     */
    private TasksUIAdapter mTasksUIAdapter;

    /**
     * Set in onAttach by casting the host and cleared in onDetach; every signal used here comes
     * from its signal center, so the signal code needs the fragment to be attached.
     */
    public TPDTabActivity tpdTabActivity;

    /**
     * Both hold "yyyy-MM-dd" strings compared in showAutoSignInDialogFragment; mToday is written
     * to preferences once the dialog has been shown.
     */
    private String mToday = "";
    private String mLastDate = "";

    /**
     * Holds the view-scoped subscriptions; clear() unsubscribes them but leaves the composite
     * usable, which is what lets a recreated view add new ones.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private FrameLayout mHintFragmentLayout;

    /**
     * Latest sign-in flag from the home response; it stays false until the first result, so a tab
     * switch before any data arrives never opens the sign-in dialog.
     */
    private boolean mSignInSwitch = false;

    /**
     * Built once in doInit and handed to each adapter that updateHomeUI creates.
     */
    private InviteViewHolder.InviteClickListener mInviteClickListener;

    /**
     * Needs the layout that onVisibleCreateView inflated, since every view is looked up from
     * mRootView; setupSignals calls it only while the init-finished signal still holds false, and
     * the true it emits at the end stops later tab switches from repeating it.
     */
    public void doInit()
    {
        TLog.i("TPDProfitFragment", "doInit");
        mSelfAvatarPhotoView = (ProfilePhotoView) mRootView.findViewById(R.id.self_profile_civ);
        mLoginTextView = (TextView)mRootView.findViewById(R.id.self_profile_login);
        mLoginSubTitle = (TextView) mRootView.findViewById(R.id.self_profile_sub_title);
        mChangeItemView = mRootView.findViewById(R.id.change_item);
        mCoinItemView = mRootView.findViewById(R.id.coin_item);
        mAssetItemView = mRootView.findViewById(R.id.asset_item);
        mRecyclerView = mRootView.findViewById(R.id.tasks_ui_recyclerview);
        mChangeItemViewNum = (TextView) mRootView.findViewById(R.id.change_item_num);
        mCoinItemViewNum = (TextView) mRootView.findViewById(R.id.coin_item_num);

        mBellCountTv = mRootView.findViewById(R.id.bell_num_hint_tv);
        mBellIconTv = mRootView.findViewById(R.id.icon_bell);

        mHintFragmentLayout = mRootView.findViewById(R.id.hint_fragment_layout);

        // The hide_function view is optional in the layout, so its click listener is attached only
        // when it is found.
        final View visibilityIcon = mRootView.findViewById(R.id.hide_function);
        if (visibilityIcon != null) {
            visibilityIcon.setOnClickListener(new FragmentsLogClickListener(getFragmentManager()));
        }

        mSelfAvatarPhotoView.setBadgeEnable(false);

        mSelfAvatarPhotoView.setOnClickListener(this);
        // Starts with the default profit icon; doResume and the tab-switch path put it back while
        // the user is logged out.
        mSelfAvatarPhotoView.setImage(getResources().getDrawable(R.drawable.profit_icon));
        mLoginTextView.setOnClickListener(this);
        mLoginSubTitle.setOnClickListener(this);
        mChangeItemView.setOnClickListener(this);
        mCoinItemView.setOnClickListener(this);
        mAssetItemView.setOnClickListener(this);
        mBellIconTv.setOnClickListener(this);

        // For a logged-in user the nickname comes from the cached user meta info for the stored
        // account id and the subtitle is hidden; a logged-out user keeps the layout's text with
        // the subtitle visible.
        if (LoginUtil.isLogged()) {
            String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
            String nickName = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId).userNickname;
            updateUserInfoUI(nickName);
            mLoginSubTitle.setVisibility(View.GONE);
        }

        // Each invite tap records the section, event name and target URL, then either shares the
        // invite with this fragment as the share callback or starts login tagged with TAG when
        // logged out.
        mInviteClickListener = new InviteViewHolder.InviteClickListener()
        {
            @Override
            public void onInviteClick(View itemView, InviteTypeBean bean)
            {
                Map<String, Object> record = new HashMap<>();
                record.put("key_wallet_section", "invite_section");
                record.put("key_wallet_event", bean.getName());
                record.put("key_wallet_url", bean.getShareContent().targetUrl);
                StatRecorder.record("path_wallet", record);

                if (LoginUtil.isLogged())
                {
                    InviteShareUtils.doShareInvite(getActivity(), bean, TPDProfitFragment.this);
                } else
                {
                    AccountUtil.login(getContext(), TAG);
                }
            }
        };

        // The loading hint covers the list until a home result removes it or an error page
        // replaces it.
        mLoadingFragment = LoadingFragment.newInstance(TPDProfitFragment.class.getSimpleName());
        showHintFragment(mLoadingFragment);
        // Emitted last so that the fetches this signal can set off through the combined
        // subscriptions find every view already bound.
        tpdTabActivity.getSignalCenter().profitFragmentInitFinishedSignal.onNext(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presenter and account listener are set up here rather than with the view, so login
        // changes are tracked even while the view is gone.
        mProfitPresenter = new ProfitTabPresenter(this);
        mFragmentManager=getActivity().getSupportFragmentManager();
        initAccountListener();


    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if ( mProfitPresenter != null ) {
            mProfitPresenter.releaseSubscription();
        }
        // Matches the registration in initAccountListener; leaving it registered would keep
        // delivering login events to a destroyed fragment.
        if (mLoginListener != null) {
            AccountUtil.unregisterListener(mLoginListener);
        }
        // Also drops any sign-in request still in flight, since showAutoSignInDialogFragment adds
        // its subscription to this composite.
        mCompositeSubscription.clear();

    }

    @Override
    public void onDestroyView()
    {
        TLog.i("TPDProfitFragment", "onDestroyView");

        // The avatar view is released here because onVisibleCreateView builds a new one with each
        // view.
        if (mSelfAvatarPhotoView != null) {
            mSelfAvatarPhotoView.destroy();
        }
        // the signal and unread-count subscriptions are made anew with the next view
        mCompositeSubscription.clear();
        super.onDestroyView();
    }

    /**
     * Reached through the init-and-resume combination in setupSignals; fetching happens only while
     * this tab is the current page, so resuming the activity on another tab loads nothing.
     */
    void doResume() {
        if ( isCurrentPage() ) {
             mProfitPresenter.fetchPropertyData();
            mProfitPresenter.fetchProfitHomeData();
            if (mSelfAvatarPhotoView != null) {
                // Posted to the avatar's queue so the reset runs after work already queued there,
                // and only when the user is logged out at that moment.
                mSelfAvatarPhotoView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!LoginUtil.isLogged()) {
                            mSelfAvatarPhotoView.setImage(getResources().getDrawable(R.drawable.profit_icon));
                        }

                    }
                });
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        TLog.i(TAG, "onResume");


        // Paired with the init-finished signal in setupSignals; before doInit has emitted true the
        // combined value is false, so a resume alone fetches nothing.
        tpdTabActivity.getSignalCenter().profitFragmentResumeSignal.onNext(true);

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    protected void onVisibleCreateView() {
        TLog.i(TAG, "onVisibleCreateView in");
        // mRootView is a LinearLayout that receives the skinned tab layout at full size;
        // setupSignals follows immediately so the tab-selection signals can reach doInit.
        mRootView.setOrientation(LinearLayout.VERTICAL);
        View mainView = SkinManager.getInst().inflate(getContext(), R.layout.profit_tab_fragment);
        mRootView.addView(mainView, LayoutParaUtil.fullPara());
        setupSignals();
        TLog.i(TAG, "onVisibleCreateView end");
        // The unread count is observed on the main thread: 3 shows the bell marker and 0 hides it;
        // errors are only logged, and the subscription is tied to this view through the composite.
        Subscription sub = FuWuHaoWalletManager.getInstance().listenWalletUnreadMsgCount().
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        TLog.e(TAG, "load wallet count :" + integer);
                        if (integer != 0) {
                            mBellCountTv.setVisibility(View.VISIBLE);
                        } else {
                            mBellCountTv.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TLog.e(TAG, "load wallet count error:" + throwable.getMessage());
                        TLog.printStackTrace(throwable);
                    }
                });

        mCompositeSubscription.add(sub);
        // Posted to the root view's queue, so both timestamps are taken after the work already
        // queued there rather than during inflation.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                PerformanceMonitor.recordTimestamp("activityProfitShown", System.currentTimeMillis());
                PerformanceMonitor.recordTimestamp("profitShown", System.currentTimeMillis());
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host must be a TPDTabActivity; any other activity makes this cast throw
        // ClassCastException.
        tpdTabActivity = (TPDTabActivity) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        tpdTabActivity = null;
    }

    /**
     * Sets up three view-scoped subscriptions: one that lazily runs doInit on tab selection, one
     * that refetches on init plus resume, and one that refetches on init plus tab selection.
     */
    void setupSignals()
    {
        // Starting on the personal tab or switching to it both land here; other tab indexes are
        // filtered out before reaching doInit.
        mCompositeSubscription.add(Observable.merge(tpdTabActivity.getSignalCenter().startingTabSignal.filter(new Func1<Integer, Boolean>()
        {
            @Override
            public Boolean call(Integer integer)
            {
                return integer == TPDTabActivity.FRAGMENT_PERSONAL;
            }
        }), tpdTabActivity.getSignalCenter().tabSwitchSignal.filter(new Func1<Integer, Boolean>()
        {
            @Override
            public Boolean call(Integer integer)
            {
                return integer == TPDTabActivity.FRAGMENT_PERSONAL;
            }
        })).subscribe(new Action1()
        {
            @Override
            public void call(Object o)
            {
                // Reads the current value of the init-finished signal, so only the first selection
                // per view builds the page.
                if (!tpdTabActivity.getSignalCenter().profitFragmentInitFinishedSignal.getValue())
                {
                    CustomLogUtil.keyEventLog(TPDProfitFragment.this, "doInit");
                    TLog.i("PerformanceMonitor", "  TPDProfitFragment.doInit.begin");
                    doInit();
                    TLog.i("PerformanceMonitor", "  TPDProfitFragment.doInit.end");
                }
            }
        },new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                TLog.e(TAG, "load profit error:" + throwable.getMessage());
                TLog.printStackTrace(throwable);
            }
        }));

        // combineLatest waits until both signals have emitted once, then re-evaluates on every new
        // value of either; with init true and a resume true it calls doResume, and each later
        // onResume emits again and refetches.
        mCompositeSubscription.add(Observable.combineLatest(tpdTabActivity.getSignalCenter().profitFragmentInitFinishedSignal, tpdTabActivity.getSignalCenter().profitFragmentResumeSignal, new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean profitFragmentInitFinishedSignal, Boolean profitFragmentResumeSignal) {
                return profitFragmentInitFinishedSignal && profitFragmentResumeSignal;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(final Boolean signal) {
                if ( signal ) {
                    TLog.i(TAG, "call doResume");
                    CustomLogUtil.keyEventLog(TPDProfitFragment.this, "doResume");
                    doResume();
                }
            }
        }));

        // With init finished, selecting the personal tab yields true and refetches; selecting any
        // other tab yields false and is ignored.
        mCompositeSubscription.add(Observable.combineLatest(tpdTabActivity.getSignalCenter().profitFragmentInitFinishedSignal, tpdTabActivity.getSignalCenter().tabSwitchSignal, new Func2<Boolean, Integer, Boolean>() {
            @Override
            public Boolean call(Boolean profitFragmentInitFinishedSignal, Integer tabSignal) {
                return profitFragmentInitFinishedSignal && tabSignal == TPDTabActivity.FRAGMENT_PERSONAL;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(final Boolean signal) {

                if (signal) {
                    TLog.i(TAG, "another singal");
                    mProfitPresenter.fetchPropertyData();
                    mProfitPresenter.fetchProfitHomeData();
                    // Uses the flag from the last home response, so the dialog can appear on tab
                    // selection without waiting for the new response.
                    showAutoSignInDialogFragment(mSignInSwitch);
                    if (mSelfAvatarPhotoView != null) {
                        mSelfAvatarPhotoView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!LoginUtil.isLogged()) {
                                    mSelfAvatarPhotoView.setImage(getResources().getDrawable(R.drawable.profit_icon));
                                }

                            }
                        });
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v)
    {
        // The avatar, login text and subtitle share one path; the cash and asset items both open
        // the asset center on "cash" but record different stat labels.
        switch (v.getId()) {
            case R.id.self_profile_civ:
            case R.id.self_profile_login:
            case R.id.self_profile_sub_title:
                gotoProfileOrLogin();
                break;
            case R.id.icon_bell:
                Map<String, Object> record = new HashMap<>();
                record.put("key_wallet_event", "message_center_click");
                StatRecorder.record("path_wallet", record);
                // A logged-out tap starts login instead; a logged-in one opens the service detail
                // screen for the "qianbao" service id with status 1.
                if (LoginUtil.isLogged()) {
                    Intent intent = new Intent(getContext(), FuWuHaoDetailActivity.class);
                    intent.putExtra("fuwuhao_intent_from", "From_MessageActivity");
                    intent.putExtra("service_id", "qianbao");
                    intent.putExtra("status",1);
                    intent.putExtra("name", "消息中心");
                    startActivity(intent);
                } else {
                    AccountUtil.login(getContext(), TAG);
                }
                break;
            case R.id.change_item:
                AssetCenter.start(getActivity(), "cash");
                StatRecorder.record("path_property", "tab_page_click", "cash");
                break;
            case R.id.coin_item:
                AssetCenter.start(getActivity(), "coin");
                StatRecorder.record("path_property", "tab_page_click", "coin");
                break;
            case R.id.asset_item:
                AssetCenter.start(getActivity(), "cash");
                StatRecorder.record("path_property", "tab_page_click", "property");
                break;
            default:
                break;
        }
    }

    /**
     * Records the head-picture tap, then starts login tagged with the fragment's class name or
     * opens the host user's profile.
     */
    public void gotoProfileOrLogin() {
        Map<String, Object> record = new HashMap<>();
        record.put("key_wallet_event", "head_pic_onclick");
        StatRecorder.record("path_wallet", record);
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(getActivity(), getClass().getSimpleName());
        } else {
            ProfileUtil.startPersonProfile(getActivity(), ContactManager.getInst().getHostUserId());
        }
    }

    private void initAccountListener() {
        mLoginListener = new IAccountListener () {
            @Override
            public void onLoginSuccess(String loginFrom) {
                TLog.i(TAG, "loginFrom: %s", loginFrom);
                if (TextUtils.equals(loginFrom, getClass().getSimpleName())) {
                }
                // A login started from JumpCenterUtil resumes its pending jump using the type and
                // path it stored statically.
                if (TextUtils.equals(loginFrom, "JumpCenterUtil")) {
                    TLog.i("JumpCenterUtil","Home fragment goToPage , type %s, path %s", JumpCenterUtil.sType,JumpCenterUtil.sPath);
                    JumpCenterUtil.goToPage(getActivity(),true, JumpCenterUtil.sType,JumpCenterUtil.sPath);
                }
                // Refreshes the header from the stored account id the same way doInit does; the
                // subtitle is null-checked because login can finish while no view exists.
                String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
                String nickName = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId).userNickname;
                updateUserInfoUI(nickName);
                if (mLoginSubTitle != null) {
                    mLoginSubTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoginExitByUser(String loginFrom, int operation) {
                TLog.i(TAG, "loginFrom: %s, resultCode: %s", loginFrom, operation);
            }

            @Override
            public void onLogoutSuccess(boolean isSwitchAccount) {
                // Resets the balances to zero and deletes the stored sign-in date, so the dialog
                // can show again for the next login on the same day.
                super.onLogoutSuccess(isSwitchAccount);
                // 重置一些属性相关的信息
                if (mChangeItemViewNum != null) {
                    mChangeItemViewNum.setText(PropertyExchangeUtil.getCashString(0));
                }
                if (mCoinItemViewNum != null) {
                    mCoinItemViewNum.setText(String.valueOf(0));
                }
                PrefUtil.deleteKey("show_auto_sign_date");
                // Puts back the logged-out prompt text as the header label and shows the subtitle
                // again.
                updateUserInfoUI("点击登录");
                if (mLoginSubTitle != null) {
                    mLoginSubTitle.setVisibility(View.VISIBLE);
                }
            }
        };

        AccountUtil.registerListener(mLoginListener);
    }

    /**
     * Reads balances from preferences, defaulting to 0 when unset; cash is formatted through
     * PropertyExchangeUtil.getCashString and coins are shown as a plain integer, so a stored 250
     * shows as "250".
     */
    public void refreshPropertyUI() {
        int changeNum = PrefUtil.getKeyInt("cash_account_balance", 0);
        int coinNum = PrefUtil.getKeyInt("coin_account_balance", 0);
        String duration = PrefUtil.getKeyString("voip_traffic_in_float", "0");
        TLog.i(TAG, "changeNum,coinNum,duration %d,%d,%s", changeNum, coinNum, duration);
        mChangeItemViewNum.setText(PropertyExchangeUtil.getCashString(changeNum));
        mCoinItemViewNum.setText(String.valueOf(coinNum));
    }


    /**
     * Shows the hint container and hides the task list; replace keeps at most one hint fragment in
     * the container.
     */
    private void showHintFragment(Fragment fragment) {
        if ( mHintFragmentLayout != null ) {
            mHintFragmentLayout.setVisibility(View.VISIBLE);
        }
        if ( mRecyclerView != null ) {
            mRecyclerView.setVisibility(View.GONE);
        }
        // commitAllowingStateLoss lets the swap run from async callbacks after state has been
        // saved without an IllegalStateException, at the cost of the change not being restored;
        // any other failure is only printed.
        try {
            mFragmentManager.beginTransaction()
                    .replace(R.id.hint_fragment_layout, fragment)
                    .commitAllowingStateLoss();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * Hides only the container; the hint fragment stays attached until the next replace.
     */
    private void removeHintFragment() {
        if ( mHintFragmentLayout != null ) {
            mHintFragmentLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onQueryPropertyResult() {
        // Hands refreshPropertyUI to UiThreadExecutor with a 100 delay argument, so the presenter
        // may call this from any thread.
        UiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshPropertyUI();
            }
        }, 100);
    }

    @Override
    public void onQueryProfitAutoSignInResult(AutoSignInResponse result) {

    }

    @Override
    public void onQueryProfitHomeResult(ProfitHomeResponse result) {
        // The hint is removed before the list is rebuilt so the loading or error page does not
        // stay over the new content.
        removeHintFragment();
        updateHomeUI(result);
    }

    @Override
    public void onQueryProfitHomeErrorResult() {
        // On error the error page replaces the loading hint and hides the list; retry refetches
        // both property and home data, and the settings callback returns false.
        showHintFragment(ErrorPageFragment.newInstance(new ErrorPageFragment.ErrorPageListener() {
            @Override
            public void onRetryClick() {
                mProfitPresenter.fetchPropertyData();
                mProfitPresenter.fetchProfitHomeData();
            }

            @Override
            public boolean onSettingClick() {
                return false;
            }
        }));
    }

    @Override
    public void onInviteRewardGot(final String packageId) {
        ToastUtil.showMessageInCenter(getContext(), "分享奖励已到账");
        // After a 10 second timer, observed on the main thread, the reward marker for the shared
        // package is cleared from the share section; timer errors are ignored.
        Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        TLog.w(TAG, "refresh reward icons.");
                        mTasksUIAdapter.clearRewardInfoInShareSection(packageId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //do nothing
                    }
                });
    }

    /**
     * A null response or null result leaves the page unchanged; otherwise it stores the sign-in
     * flag and may open the dialog before touching the list.
     */
    public void updateHomeUI(ProfitHomeResponse result) {
        if (result == null || result.result == null) {
            return;
        }
        mSignInSwitch = result.result.signInSwitch;
        showAutoSignInDialogFragment(mSignInSwitch);

        // Only a non-empty server nickname replaces the header, so an empty one keeps whatever the
        // header already shows.
        if ( !TextUtils.isEmpty(result.result.userInfo.nickName) ) {
            updateUserInfoUI(result.result.userInfo.nickName);
            mLoginSubTitle.setVisibility(View.GONE);
        }

        if ( mRecyclerView != null ) {
            TLog.i(TAG, "updateUI start...");
            mRecyclerView.setVisibility(View.VISIBLE);
            // Each result gets a fresh layout manager and adapter, so a refetch rebuilds the list
            // rather than diffing it.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mTasksUIAdapter = new TasksUIAdapter(getActivity());
            mTasksUIAdapter.setInviteClickListener(mInviteClickListener);
            mRecyclerView.setAdapter(mTasksUIAdapter);
            mTasksUIAdapter.update(result);
        }
    }

    public void updateUserInfoUI(String name) {
        if (mLoginTextView != null) {
            mLoginTextView.setText(name);
        }
    }

    /**
     * Three gates come first: the server switch must be on, today's date must differ from the
     * stored show date, and the user must be logged in; a stored date equal to today's string
     * returns right away.
     */
    public void showAutoSignInDialogFragment(boolean signInSwitch) {
        if (!signInSwitch) {
            return;
        }
        mToday = getPresentTime();

        mLastDate = PrefUtil.getKeyString("show_auto_sign_date", "");
        TLog.i(TAG, "showAutoSignInDialogFragment today:%s, mLastDate:%s", mToday, mLastDate);
        if (mLastDate.equals(mToday)) {
            TLog.i(TAG, "AutoSignInDialog already showed");
            return;
        }

        if (!LoginUtil.isLogged()) {
             return;
        }

        // The request runs on the io scheduler and is handled on the main thread; errors are
        // ignored, so a failed request leaves the date unset and a later trigger asks again.
        Subscription sub = NetHandler.getInst().fetchAutoSignInData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AutoSignInResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AutoSignInResponse signInResponse) {
                        TLog.i(TAG, "showAutoSignInDialogFragment onNext: " + signInResponse);
                        // The dialog appears only for a RESULT_OK response with a non-null result
                        // whose rewardResult is true; any other answer shows nothing and stores no
                        // date.
                        if (signInResponse != null && signInResponse.resultCode == NetHandler.RESULT_OK &&
                                signInResponse.result != null) {
                            if (signInResponse.result.rewardResult) {
                                AutoSignInDialogFragment fragment = AutoSignInDialogFragment.newInstance(signInResponse.result);
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                if (fm == null) {
                                    return;
                                }
                                FragmentTransaction transaction = fm.beginTransaction();
                                // Added without a container under its class name, then balances
                                // are refetched to reflect the reward.
                                transaction.add(fragment, AutoSignInDialogFragment.class.getSimpleName());
                                transaction.commitAllowingStateLoss();

                                mProfitPresenter.fetchPropertyData();

                                // Saving today's date only after the dialog is shown limits it to
                                // once per calendar day.
                                PrefUtil.setKey("show_auto_sign_date", mToday);

                                Map<String, Object> record = new HashMap<>();
                                record.put("key_wallet_event", "show_AutoSignIn_dialog");
                                StatRecorder.record("path_wallet", record);
                            }
                        }
                    }
                });

        mCompositeSubscription.add(sub);
    }


    /**
     * Formats the current time in the device's default time zone and locale, so the once-a-day
     * check follows local midnight.
     */
    private String getPresentTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two Tencent share request codes with RESULT_OK are handed to
        // Tencent.handleResultData; every other result is ignored here.
        if (requestCode == Constants.REQUEST_QQ_SHARE || requestCode == Constants.REQUEST_QZONE_SHARE) {
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        // All three outcomes are reported with the package id "share_qq" and an
                        // empty source.
                        onShareSucceed("share_qq", "");
                    }

                    @Override
                    public void onError(UiError error) {
                        onShareFail("share_qq", "");
                    }

                    @Override
                    public void onCancel() {
                        onShareCancel("share_qq", "");
                    }

                });
            }
        }
    }

    /**
     * Only a successful share reaches the presenter, which receives the package id; the fail and
     * cancel callbacks below just log.
     */
    @Override
    public void onShareSucceed(String packageId, String source)
    {
        TLog.i(TAG, "share successfully: packageId is: %s,source is: %s", packageId, source);
        if (mProfitPresenter != null) {
            mProfitPresenter.sharedInviteCallback(packageId);
        }
    }

    @Override
    public void onShareFail(String packageId, String source)
    {
        TLog.i(TAG, "share failed..: packageId is: %s,source is: %s", packageId, source);
    }

    @Override
    public void onShareCancel(String packageId, String source)
    {
        TLog.i(TAG, "share canceled: packageId is: %s,source is: %s", packageId, source);
    }
}
