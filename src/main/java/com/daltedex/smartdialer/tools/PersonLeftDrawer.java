/*
 * Builds and refreshes a side drawer view that shows the current account's avatar, nickname and
 * phone number, plus menu entries for the profile, skin, emoticon shop, settings and an operation
 * banner. Every constructor calls init, which waits for the hosting TPDTabActivity's
 * initLeftDrawerSignal. When the signal fires, init runs doInit once, 100 ms later on the UI
 * thread, to inflate the layout, wire the click handlers, render through updateContent and
 * register for user host changes. Menu clicks close the drawer through mParentActivity and start
 * their target after OPEN_DELAY. mLoginState records the login state last rendered, so
 * checkLoginStateChanged re-renders only when it differs, and destroy removes the listener that
 * doInit registers.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.actionmanager.personalinfo.PersonalInfoManager;
import com.daltedex.andes.actionmanager.personalinfo.UserHostChangeListener;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;
import com.daltedex.smartdialer.utils.BitmapUtil;
import android.text.TextUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.assist.SkinSelector;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.bibiproxy.AndesLoginHandler;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.operation.DrawerOperationMessage;
import com.daltedex.smartdialer.settingspage.SettingsCommonActivity;
import com.daltedex.smartdialer.share.ShareUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.CustomLogUtil;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.widget.CircleView;

import rx.functions.Action1;

/**
 * Registered with PersonalInfoManager as a UserHostChangeListener once doInit runs, so account
 * changes re-render the drawer until destroy is called.
 */
public class PersonLeftDrawer extends RelativeLayout implements UserHostChangeListener {
    public static final String TAG = "PersonLeftDrawer";

    /**
     * Milliseconds to wait after asking the parent activity to close the drawer before a click's
     * target or the login flow is started.
     */
    public static final int OPEN_DELAY = 120;

    /**
     * Source tag passed to AccountUtil.login when the login button under the logged-out avatar is
     * tapped.
     */
    private static final String LOGIN_FROM_SLIDE_CONTACT = "slide_contact";
    /**
     * Source tag passed to AccountUtil.login when the emoticon shop entry is tapped while logged
     * out.
     */
    public static final String LOGIN_FROM_TO_EMOTION_SHOP = "to_emotion_shop";

    /**
     * False until doInit has inflated and wired the layout. While it is true, doInit returns at
     * once, so a repeated init signal never builds the views twice. While it is false,
     * checkLoginStateChanged does nothing, because the view fields are still null.
     */
    public boolean finishInit;
    /**
     * Set through setParentActivity and may stay null. Every click handler checks it before
     * closing the drawer and still launches its target when it is null.
     */
    private TPDTabActivity mParentActivity;

    private LinearLayout mNotDetailLayout;
    private RelativeLayout mUnsetImageLayout; // 未设置头像
    private CircularPhotoView mLoginLayout; //已设置头像
    private ImageView mUnLoginLayout; //未登录头像
    private LinearLayout mPersonProfileTextLayout;
    private TextView mLoginButton; //未登录头像下的登录按钮条目
    private CircleView mShadow;
    private TextView mNickNameTextView;

    private TextView mNumber;

    private View mRedDot; //未设置头像的红点

    /**
     * Banner data parsed from preferences at the end of doInit. It stays null when that preference
     * is empty, and then the banner click opens the share page instead of a link.
     */
    private DrawerOperationMessage mDrawerOperationMessage;

    /**
     * Subscribes to the host activity's init signal instead of inflating now, so the drawer's
     * views are not built until that signal fires. The cast requires the context to be a
     * TPDTabActivity; with any other context every constructor throws ClassCastException.
     */
    private void init() {
        ((TPDTabActivity) getContext()).getSignalCenter().initLeftDrawerSignal.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                CustomLogUtil.keyEventLog(PersonLeftDrawer.this, "init");
                // Posts doInit to the UI thread with a 100 ms delay, so the signal callback
                // returns at once. The log lines around the call mark its start and end for
                // performance tracing.
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CustomLogUtil.keyEventLog(PersonLeftDrawer.this, "doInit");
                        TLog.i("PerformanceMonitor", "  LeftDrawer.doInit.begin");
                        doInit();
                        TLog.i("PerformanceMonitor", "  LeftDrawer.doInit.end");
                    }
                }, 100L);
            }
        });
    }

    /**
     * Inflates the layout into this view, then finds and styles the views, attaches the click
     * handlers, renders the account state, registers for host changes, marks init as done and
     * loads the operation banner. Every view field is assigned here, so updateContent and the
     * listeners must not run before it.
     */
    private void doInit() {
        if (finishInit){
            return;
        }

                inflate(getContext(), com.zenvafen.matrix_battery.R.layout.person_info_left_drawer, this);
                mNickNameTextView = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_nickname);

                TextView notDetailText = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_not_detail_text);
                TextView skinText = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_modify_skin_text);
                TextView emotionShopText = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_expression_shop_text);
                TextView settingText = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_setting_text);
                ImageView operationImage = (ImageView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_operation_image);

                // The entry labels use icon typefaces, so their text shows as glyphs from these
                // fonts.
                notDetailText.setTypeface(TouchPalTypeface.ICON2_V6);
                skinText.setTypeface(TouchPalTypeface.ICON2_V6);
                emotionShopText.setTypeface(TouchPalTypeface.ICON3_V6);
                settingText.setTypeface(TouchPalTypeface.ICON2_V6);

                // The circle behind the avatar is disabled and given a white fill with a shadow;
                // updateContent shows it only while logged in.
                mShadow = (CircleView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_shadow);
                mShadow.setEnabled(false);
                mShadow.setColor(getResources().getColor(com.daltedex.battery.R.color.white));
                mShadow.addShadow(0, DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.bibi_dimen_6), DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.bibi_dimen_16), getResources().getColor(com.daltedex.battery.R.color.black_transparency_200));

                mNumber = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_number);

                mPersonProfileTextLayout = (LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_textView);

                // The empty listener makes the drawer root clickable, so taps on its blank areas
                // are consumed here and do not reach the views behind the drawer.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Opens the host user's profile. The user id is read when the delayed runnable
                // runs, not at click time.
                mPersonProfileTextLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mParentActivity != null) {
                            mParentActivity.closeLeftLayout();
                        }
                        // The launch is delayed so the drawer can start closing first. It is
                        // started through ModelManager's context rather than this view's.
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                            }
                        }, OPEN_DELAY);
                        StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "person_info");
                    }
                });
                
                mLoginButton = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_login_tip);
                // Shown only while logged out; starts the account login flow tagged with
                // LOGIN_FROM_SLIDE_CONTACT.
                mLoginButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mParentActivity != null) {
                            mParentActivity.closeLeftLayout();
                        }

                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                AccountUtil.login(getContext(), LOGIN_FROM_SLIDE_CONTACT);
                            }
                        }, OPEN_DELAY);

                        StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "login");
                    }
                });

                mNotDetailLayout = (LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_not_detail);
                mNotDetailLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mParentActivity != null) {
                            mParentActivity.closeLeftLayout();
                        }
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                            }
                        }, OPEN_DELAY);

                        StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "person_info");
                    }
                });

                LinearLayout modifySkin = (LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_modify_skin);
                LinearLayout emotionShop = (LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_expression_shop);
                LinearLayout setting = (LinearLayout) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_setting);

                mUnsetImageLayout = (RelativeLayout) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_unsetImage);
                ImageView unsetImageView = (ImageView) mUnsetImageLayout.findViewById(com.zenvafen.matrix_battery.R.id.person_profile_unsetImageView);
                // The placeholder picture for a logged-in user with no avatar comes from
                // SkinManager, so it follows the active skin.
                unsetImageView.setImageDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.me_photo));

                mLoginLayout = (CircularPhotoView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_login);
                mUnLoginLayout = (ImageView) findViewById(com.zenvafen.matrix_battery.R.id.person_profile_unlogin);

                mRedDot = findViewById(com.zenvafen.matrix_battery.R.id.red_dot);

                // Opens the profile without checking the login state; this view is visible only in
                // the logged-in, no-avatar state.
                mUnsetImageLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mParentActivity != null) {
                            mParentActivity.closeLeftLayout();
                        }
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                            }
                        }, OPEN_DELAY);
                    }
                });

                // Acts only while LoginUtil reports a login. Otherwise the tap does nothing and
                // the drawer stays open.
                mLoginLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (LoginUtil.isLogged()) {
                            if (mParentActivity != null) {
                                mParentActivity.closeLeftLayout();
                            }
                            UiThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                                }
                            }, OPEN_DELAY);
                        }
                    }
                });
                // This is the listener that stays on mNotDetailLayout: the profile opens only when
                // logged in, and no stat is recorded for the tap.
                mNotDetailLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (LoginUtil.isLogged()) {
                            if (mParentActivity != null) {
                                mParentActivity.closeLeftLayout();
                            }
                            UiThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                                }
                            }, OPEN_DELAY);
                        }
                    }
                });


                // Opens the skin picker with the START_TAB extra set to its web skin tab.
                modifySkin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mParentActivity != null) {
                            mParentActivity.closeLeftLayout();
                        }

                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ModelManager.getContext(), SkinSelector.class);
                                intent.putExtra(SkinSelector.START_TAB, SkinSelector.TAB_WEB_SKIN);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ModelManager.getContext().startActivity(intent);
                            }
                        }, OPEN_DELAY);

                        StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "skin");
                    }
                });

                emotionShop.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mParentActivity != null) {
                            mParentActivity.closeLeftLayout();
                        }

                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Login is checked when the delayed runnable runs, not at click
                                // time. A logged-out user goes to login tagged
                                // LOGIN_FROM_TO_EMOTION_SHOP instead of the shop.
                                if (LoginUtil.isLogged()) {
                                    redirectToEmotionActivity(getContext());
                                } else {
                                    AccountUtil.login(getContext(), LOGIN_FROM_TO_EMOTION_SHOP);
                                }
                            }
                        }, OPEN_DELAY);

                        StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "emoticon");
                    }
                });

                // Opens the common settings screen; the stat records this entry as person_center.
                setting.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mParentActivity != null) {
                            mParentActivity.closeLeftLayout();
                        }
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ModelManager.getContext(), SettingsCommonActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ModelManager.getContext().startActivity(intent);
                            }
                        }, OPEN_DELAY);

                        StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "person_center");
                    }
                });
                // First render of the account state, which moves mLoginState from
                // LOGIN_STATE_UNKNOW to LOGIN or UNLOGIN.
                updateContent();

                // From here on, account changes call onUserHostChange; destroy must unregister
                // this.
                PersonalInfoManager.getInst().registerUserHostChangeListener(PersonLeftDrawer.this);

                // Unlike the other entries, the stat is recorded before the delay and the drawer
                // is closed inside the delayed runnable. If the banner has a click URL it opens in
                // the in-app web page; otherwise the contact friend share page opens.
                operationImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatRecorder.record("path_invitepage_summary", "left_drawer_invitepage_click", 1);
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (mParentActivity != null) {
                                    mParentActivity.closeLeftLayout();
                                }

                                if (mDrawerOperationMessage != null && !TextUtils.isEmpty(mDrawerOperationMessage.clkUrl)) {
                                    Intent intent = IntentUtil.viewLinkInOurWebPage(
                                            mDrawerOperationMessage.clkUrl,
                                            null, false, false, false);
                                    getContext().startActivity(intent);
                                } else {
                                    ShareUtil.launchSharePage(getContext(), "ContactFriend");
                                }
                            }
                        }, OPEN_DELAY);
                    }
                });
                // Must be set before checkLoginStateChanged, which returns at once while it is
                // false. Because updateContent has just run, that call re-renders only if the
                // login state changed in between, but it still starts the Andes login.
                finishInit = true;
                checkLoginStateChanged();

                // Banner JSON saved in preferences. When it is null or empty the method stops
                // here, leaving the layout's default image and mDrawerOperationMessage null.
                String drawerOperationMessageStr = PrefUtil.getKeyString("DrawerOperationManager_DATA_KEY", null);

                TLog.d(TAG, "init drawerOperationMessageStr=[%s]", drawerOperationMessageStr);

                if (TextUtils.isEmpty(drawerOperationMessageStr)) {
                    return;
                }

                // fastjson maps the stored string onto DrawerOperationMessage; its icon and clkUrl
                // fields drive the banner image and the banner click.
                mDrawerOperationMessage = JSON.parseObject(drawerOperationMessageStr, DrawerOperationMessage.class);

                // Loads the icon URL into the banner with a placeholder and no animation. An empty
                // icon leaves the image untouched.
                if (mDrawerOperationMessage != null && !TextUtils.isEmpty(mDrawerOperationMessage.icon)) {
                    Glide.with(TPApplication.getAppContext()).load(mDrawerOperationMessage.icon).placeholder(com.zenvafen.matrix_battery.R.drawable.drawer_operation_place_holder_image).dontAnimate().into(operationImage);
                }
    }

    /**
     * Login state rendered by the last updateContent, one of the three constants below. It starts
     * as LOGIN_STATE_UNKNOW so the first check always re-renders.
     */
    private int mLoginState = LOGIN_STATE_UNKNOW; // 未知
    private static final int LOGIN_STATE_UNKNOW = -1; // 未知
    private static final int LOGIN_STATE_UNLOGIN = 0; // 未登录
    private static final int LOGIN_STATE_LOGIN = 1; // 已登录

    private int mAvatarCount;

    public void setParentActivity(TPDTabActivity activity) {
        mParentActivity = activity;
    }

    /**
     * Renders the account state from preferences and UserMetaInfoManager into one of three avatar
     * states. Logged in with an avatar path shows the circular photo; logged in without one shows
     * the unset placeholder with the red dot; logged out shows the logged-out image and the login
     * button. It also sets the nickname, the detail prompt, the phone number and mLoginState, and
     * it needs doInit to have run because it touches the view fields.
     */
    public void updateContent() {
        // An empty default id is still looked up. A null result gives no avatar, the default
        // nickname and a hidden detail prompt.
        final String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
        final UserMetaInfo userMetaInfo = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
        TLog.i(TAG, "updateContent : userId=[%s], userMetaInfo=[%s]", userId, userMetaInfo);
        if (LoginUtil.isLogged()) {
            TLog.d(TAG, "updateContent 1:");
            mLoginState = LOGIN_STATE_LOGIN;
            // Each call reloads the avatar, and loadAvatar bypasses Glide's caches, so every
            // refresh downloads it again.
            if (userMetaInfo != null && !TextUtils.isEmpty(userMetaInfo.userAvatarPath)) {
                // 已设置头像
                TLog.d(TAG, "updateContent 2:");
                mAvatarCount = 0;
                loadAvatar(userMetaInfo.userAvatarPath);
                mLoginLayout.setVisibility(VISIBLE);
                mUnsetImageLayout.setVisibility(INVISIBLE);
                mUnLoginLayout.setVisibility(INVISIBLE);
                mRedDot.setVisibility(GONE);
            } else {
                // 未设置头像
                mUnLoginLayout.setVisibility(INVISIBLE);
                mUnsetImageLayout.setVisibility(VISIBLE);
                mLoginLayout.setVisibility(INVISIBLE);
                mRedDot.setVisibility(VISIBLE);
            }
            // The profile text and the shadow show in both logged-in states, and the login button
            // is hidden.
            mPersonProfileTextLayout.setVisibility(VISIBLE);
            mLoginButton.setVisibility(GONE);
            mShadow.setVisibility(VISIBLE);
        } else {
            mLoginState = LOGIN_STATE_UNLOGIN;
            mUnLoginLayout.setVisibility(VISIBLE);
            mUnsetImageLayout.setVisibility(INVISIBLE);
            mLoginLayout.setVisibility(INVISIBLE);
            mPersonProfileTextLayout.setVisibility(GONE);
            mLoginButton.setVisibility(VISIBLE);
            mRedDot.setVisibility(GONE);
            mShadow.setVisibility(GONE);
        }

        // Falls back to the no-nickname string resource when the info is missing or the nickname
        // is empty, whether logged in or not.
        if (userMetaInfo != null && !TextUtils.isEmpty(userMetaInfo.userNickname)) {
            mNickNameTextView.setText(userMetaInfo.userNickname);
        } else {
            mNickNameTextView.setText(getResources().getString(com.zenvafen.matrix_battery.R.string.person_profile_setting_no_nickname));
        }

        mNickNameTextView.getPaint().setFakeBoldText(true);

        // The detail entry is shown only when the info exists and isCompleteRequired() returns
        // false.
        if (userMetaInfo == null || userMetaInfo.isCompleteRequired()) {
            mNotDetailLayout.setVisibility(GONE);
        } else {
            mNotDetailLayout.setVisibility(VISIBLE);
        }

        final String userPhoneNumber = PrefEssentialUtil.getKeyString("touchpal_phonenumber_account", "");
        // An empty stored number leaves the text view unchanged, so a number shown earlier stays
        // on screen.
        if (!TextUtils.isEmpty(userPhoneNumber)) {
            mNumber.setText(getNormalNumber(userPhoneNumber));
        }
    }

    /**
     * Removes every "+86" in the string, not just a leading one: "+86123" becomes "123". A null
     * input comes back as null.
     */
    private String getNormalNumber(String userPhoneNumber) {
        if (userPhoneNumber != null && userPhoneNumber.contains("+86")) {
            userPhoneNumber = userPhoneNumber.replace("+86", "");
        }

        return userPhoneNumber;
    }

    /**
     * Loads the avatar into mLoginLayout with Glide, bypassing both the disk and the memory cache.
     * The signature comes from the "bibi_profile_head_signature" preference, defaulting to
     * "default". When Glide fails, the listener downloads the same URL with BitmapUtil on a
     * network thread and sets the bitmap on the UI thread if one comes back.
     */
    private void loadAvatar(final String avatar) {
        TLog.d(TAG, "loadAvatar 1: avatar=[%s]", avatar);
        Glide.with(TPApplication.getAppContext()).load(avatar).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).signature(new StringSignature(PrefUtil.getKeyString("bibi_profile_head_signature", "default"))).load(avatar).listener(new RequestListener<String, GlideDrawable>() {
            // On failure this logs the error and starts the fallback download. Returning false
            // keeps Glide's own failure handling.
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                TLog.d(TAG, "loadAvatar : onException e=[%s]", e);
                if (e != null) {
                    TLog.printStackTrace(e);
                }
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            // Download exceptions are printed and swallowed; a null bitmap leaves
                            // the view as Glide left it.
                            bitmap = BitmapUtil.getBitmapFromOnlineUrl(avatar);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (bitmap != null) {
                            final Bitmap fetched = bitmap;
                            // The bitmap is posted back to the UI thread because views must be
                            // updated there. It is first copied into a final local, because bitmap
                            // is reassigned and so cannot be captured by the inner runnable.
                            UiThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mLoginLayout.setImageBitmap(fetched);
                                }
                            });
                        }
                    }
                }, BackgroundExecutor.ThreadType.NETWORK);
                return false;
            }

            // Returning false lets Glide put the drawable into mLoginLayout itself.
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(mLoginLayout);
    }

    /**
     * needRrefreshIcon is only logged; every host change triggers a full updateContent.
     */
    @Override
    public void onUserHostChange(boolean needRrefreshIcon) {
        TLog.d(TAG, "onUserHostChange : needRrefreshIcon=[%b]", needRrefreshIcon);
        updateContent();
    }

    /**
     * Re-renders only when the cached mLoginState is UNKNOW or differs from what LoginUtil reports
     * now. Before doInit it returns without doing anything. After doInit, every call also starts
     * AndesLoginHandler's login tagged with TAG, whether or not anything changed.
     */
    public void checkLoginStateChanged() {
        if (!finishInit){
            return;
        }

        // 状态为unknow，则更新
        if (mLoginState == LOGIN_STATE_UNKNOW) {
            TLog.i("chao", "check login state unknown");
            updateContent();

        } else if (mLoginState == LOGIN_STATE_LOGIN && !LoginUtil.isLogged()) {
            TLog.i("chao", "check login state unknown");
            updateContent();

        } else if (mLoginState == LOGIN_STATE_UNLOGIN && LoginUtil.isLogged()) {
            TLog.i("chao", "check login state unknown");
            updateContent();
        }

        // 初始化bibi账号
       new AndesLoginHandler().loginAndes(TAG);
    }

    public static void redirectToEmotionActivity(Context context) {
    }

    /**
     * Each constructor only calls init; the views are built later, when the activity's init signal
     * fires.
     */
    public PersonLeftDrawer(Context context) {
        super(context);
        init();
    }

    public PersonLeftDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonLeftDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Unregisters the listener that doInit registered, so later host changes no longer reach
     * onUserHostChange.
     */
    public void destroy() {
        PersonalInfoManager.getInst().unregisterUserHostChangeListener(this);
    }
}
