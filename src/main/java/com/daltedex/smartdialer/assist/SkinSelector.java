/*
 * Lets the user choose a skin in one of three views: an online skin store in a WebView, a list of
 * installed skin packs, or a custom dialpad whose background is a cropped photo. onCreate reads
 * prefs and the intent through processIntent, routes every button to the shared mClickListener,
 * and opens the start tab. The three show methods swap view visibility and record the tab in
 * mCurrentTab. The store page reports progress through ProgressHandler to handleProgressBar, and
 * its scripts reach SkinInfoHandler only through setBridge. A custom background goes from camera
 * or gallery to crop to SetCustomSkinTask, while SkinManager callbacks mark pages stale and set
 * mSkinChanged, which decides whether leaving returns RESULT_OK.
 */
package com.daltedex.smartdialer.assist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.R;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.StartupStuff;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.AttachedPackageInfo;
import com.daltedex.smartdialer.attached.SkinInfo;
import com.daltedex.smartdialer.attached.SkinInfoHandler;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.model.adapter.SkinListAdapter;
import com.daltedex.smartdialer.preview.PreviewDialPad;
import com.daltedex.smartdialer.sns.SinaWeiboClient;
import com.daltedex.smartdialer.tools.DialerBaseWebView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.BitmapUtil;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PackageUtil;
import com.daltedex.smartdialer.utils.PhotoUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.widget.TDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity listens to SkinManager both for changes to the pack list and for changes to the
 * applied skin. It registers in onCreate and unregisters in onDestroy, so callbacks only arrive
 * while its views exist.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SkinSelector extends TSkinActivity implements SkinManager.ISkinListListener, SkinManager.ISkinListener {
    /**
     * Intent extra holding the tab to open first. processIntent reads it with TAB_WEB_SKIN as the
     * default, and showTab sends any value other than the three tab ids to the custom dialpad tab.
     */
    public static final String                 START_TAB                   = "start_tab";
    /**
     * Boolean intent extra checked on every onResume, so while it stays in the intent the guide
     * scroll runs again each time the activity resumes.
     */
    public static final String                 SHOW_GUIDE                  = "show_guide";
    /**
     * Tab ids. ScrollViewRunner turns the numeric difference between two ids into a slide
     * distance, so their order (web 1, custom 2, local 3) matters.
     */
    public static final int                    TAB_CUSTOM_DIALPAD          = 0x2;
    public static final int                    TAB_LOCAL_SKIN              = 0x3;
    public static final int                    TAB_WEB_SKIN                = 0x1;
    private static final String                CURRENT_SKIN_KEY            = "current_skin";
    /**
     * Request codes for startIntentForResult, handled in onActivityResult. PICK, TAKE and CROP
     * must stay distinct from one another; they are never compared with the tab ids.
     */
    private static final int                   CROP_PHOTO_REQUEST          = 0x3;
    public static final String                 DIALPAD_SKIN_IMAGE          = "dialpad_image";
    /**
     * Milliseconds between the start of a page load and a later progress callback before
     * handleProgressBar treats the load as failed.
     */
    private static final long                  TIME_OUT                    = 30000;
    /**
     * When this package is installed and pandaEnable is set, onCreate shows a dialog telling the
     * user the skin cannot be changed, and then continues normally.
     */
    private static final String                PANDA_HONE_PACKAGE_NAME     = "com.nd.android.pandahome2";
    private static final String                TEMP_PHOTO_KEY              = "temp_photo";
    /**
     * File name for the private copy of a gallery image, which is handed to the crop activity as
     * its input.
     */
    private static final String                TEMP_PICKED_PHOTO_NAME      = "picked_photo";
    private static final int                   PICK_PHOTO_REQUEST          = 0x1;
    private static final int                   TAKE_PHOTO_REQUEST          = 0x2;
    private static String                      TAG                         = "SkinSelector";
    /**
     * Directory under external storage that holds DIALPAD_SKIN_IMAGE. If it is missing, the
     * custom-skin, share and take-photo paths show the storage-not-ready toast or do nothing.
     */
    public static final String                 DIALPAD_SKIN_DIR            = "dialpadSkin";
    public static final String FROM_PANDA = "from_panda";
    public static final String SOURCE_FROM = "source_from";
    public static final String FROM_FUWUHAO = "from_fuwuhao";
    private boolean pandaEnable;
    /**
     * Set by processIntent when SOURCE_FROM equals FROM_FUWUHAO, ignoring case. When the skin
     * changed, onFinished then also starts the startup screen with clear-top before finishing.
     */
    private boolean isFromFuwuHao;
    /**
     * While the share WebView is shown, back and the bar's back button close that overlay and
     * return here instead of finishing the activity.
     */
    private PageMode                           mPageMode = PageMode.PAGE_MODE_LOCAL_SKIN;
    /**
     * Background drawable of the custom dialpad produced by SetCustomSkinTask. The activity owns
     * its bitmap and recycles it in onDestroy, after detaching it from the phonepad view.
     */
    private Drawable                           mPhonepadDrawable;
    /**
     * Marks the store page as stale. showWebPage reloads only when this is set and clears it
     * first; retry, initWebPage, updateSkin and both SkinManager callbacks set it.
     */
    private boolean                            mNeedLoadWebpage;
    private View                               mCustomView;
    private View                               mLocalPage;
    /**
     * True once SkinManager reports a skin change during this visit. On exit it causes RESULT_OK
     * and a restart of the startup screen.
     */
    private boolean                            mSkinChanged;
    /**
     * Package chosen for update in the local list. The next store load consumes it, turning its
     * last dot-separated segment into the URL fragment and queuing it in mNeedDownloadPkg.
     */
    private String                             mUpdatePackage;
    private ViewGroup                          mRootView;
    private TextView                           mChooseWebBtn, mChooseLocalBtn;
    /** for saving instance **/
    private String                             mTempPhoto;
    /**
     * Skin identifier as it was when the activity started, captured by processIntent.
     */
    private String                             mSkinWhenEnter;
    /**
     * Identifier of the applied skin. It is passed to SkinInfoHandler and to SkinListAdapter,
     * updated by onSkinChanged, and kept across recreation through CURRENT_SKIN_KEY.
     */
    private String                             mCurrentIdentifier;
    private DialerBaseWebView                  mShareWebView;
    private Handler                            mHandler;
    /**
     * Tab shown now, as one of the TAB_ ids. The click listener compares against it to skip
     * re-showing the same tab, and onSkinListChanged checks it. ScrollViewRunner keeps its own
     * separate copy for the slide.
     */
    private int                                mCurrentTab = TAB_WEB_SKIN;
    /**
     * Dialpad height setting kept as a decimal string, "1" by default. onActivityResult parses it
     * with Integer.valueOf, so a value that is not numeric would throw there.
     */
    private String                             mScreenHeight = "1";
    /**
     * Single-hand mode. When it is on, the crop height is cut to 80 percent of the computed pad
     * height.
     */
    private boolean                            mSingleHand = false;
    /**
     * True when the intent carries in_app_message. onCreate copies it onto mSkinInfoHandler.
     */
    private boolean mIsInAppGuideHere = false;

    /**
     * At most one background load of the custom image runs at a time. A running task is cancelled
     * before a new one starts and in onDestroy. While non-null, it also keeps showCustomPadTab
     * from starting another load.
     */
    private SetCustomSkinTask                  mSetCustomSkinTask;

    private FuncBarSecondaryView               mFuncBar;
    private ScrollViewRunner                   mScrollViewRunner;
    /**
     * One listener serves every clickable view here, dispatching on the view id. The ids belong to
     * the func bar, the two tab buttons, the web error view, and the custom dialpad panel.
     */
    private View.OnClickListener               mClickListener              = new View.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(View v) {
                                                                                   switch (v.getId()) {
                                                                                       case R.id.funcbar_back:
                                                                                           TLog.d(TAG, "back");
                                                                                           // back to homescreen with skin setting when skinchanged.
                                                                                           if (mSkinChanged) {
                                                                                               Intent intent = IntentUtil
                                                                                                       .getStartupIntentClearTop(SkinSelector.this, false);
                                                                                               startActivity(intent);
                                                                                           }
                                                                                           onFinished();
                                                                                           break;
                                                                                       case com.zenvafen.matrix_battery.R.id.retry:
                                                                                           // Forces a fresh load even though the page was
                                                                                           // already initialised; showWebPage skips loading
                                                                                           // unless this flag is set.
                                                                                           mNeedLoadWebpage = true;
                                                                                           showWebPage();
                                                                                           break;
                                                                                       case com.zenvafen.matrix_battery.R.id.share:
                                                                                           showShareView();
                                                                                           break;
                                                                                       case com.zenvafen.matrix_battery.R.id.subtitle_web_skin:
                                                                                           // Tapping the tab that is already shown does
                                                                                           // nothing, which avoids a second page load and a
                                                                                           // zero-distance scroll.
                                                                                           if (mCurrentTab == TAB_WEB_SKIN) {
                                                                                               break;
                                                                                           }
                                                                                           showWebPage();
                                                                                           break;
                                                                                       case com.zenvafen.matrix_battery.R.id.subtitle_local_skin:
                                                                                           if (mCurrentTab == TAB_LOCAL_SKIN) {
                                                                                               break;
                                                                                           }
                                                                                           showLocalSkinTab();
                                                                                           break;

                                                                                       case com.zenvafen.matrix_battery.R.id.custom_action:
                                                                                           // A custom background is only offered when the skin
                                                                                           // directory exists, because the crop output is
                                                                                           // written into it.
                                                                                           final File file = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
                                                                                           if (file != null && file.exists()) {
                                                                                               showCustomSkinDlg();
                                                                                           } else {
                                                                                               ToastUtil.showMessage(SkinSelector.this,
                                                                                                       com.zenvafen.matrix_battery.R.string.sdcard_not_ready_message);
                                                                                           }

                                                                                           break;
                                                                                       case com.zenvafen.matrix_battery.R.id.default_action_container:
                                                                                           // The default button has three outcomes: drop the
                                                                                           // custom dialpad image when one is in use, offer to
                                                                                           // turn off the easter-egg skin, or tell the user the
                                                                                           // dialpad is already default.
                                                                                           if (PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false)) {
                                                                                               mPhonepadDrawable = null;
                                                                                               View phone = mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.phonepad);
                                                                                               if (phone != null) {
                                                                                                   phone.setBackgroundDrawable(SkinManager.getInst().getDrawable(
                                                                                                           com.zenvafen.matrix_battery.R.drawable.keyboard_bg));
                                                                                               }

                                                                                               TLog.d("sigma-skin", "dialog thread");

                                                                                               // The first pref makes later checks treat the
                                                                                               // dialpad as default. The second pref asks dialpad
                                                                                               // code elsewhere to reload its background.
                                                                                               PrefUtil.setKey("user_custom_dialpad_skin", false);
                                                                                               PrefUtil.setKey("need_reload_dialpad_skin", true);
                                                                                               // delete the old image file in a sub
                                                                                               // thread
                                                                                               ThreadExecutor.execute(new Runnable() {
                                                                                                   @Override
                                                                                                   public void run() {
                                                                                                       File file = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
                                                                                                       if (file != null && file.exists()) {
                                                                                                           file = new File(file, DIALPAD_SKIN_IMAGE);
                                                                                                           if (file != null && file.exists()) {
                                                                                                               file.delete();
                                                                                                           }
                                                                                                       }
                                                                                                   }
                                                                                               });
                                                                                           } else {
                                                                                               // Confirming resets the skin and ends the activity
                                                                                               // with RESULT_OK straight away, without going
                                                                                               // through onFinished.
                                                                                               if (SkinManager.getInst().shouldApplyEasterEgg()) {
                                                                                                   final TDialog dialog = TDialog.getDefaultDialog(SkinSelector.this,
                                                                                                           2, com.zenvafen.matrix_battery.R.string.dlg_standard_title,
                                                                                                           com.zenvafen.matrix_battery.R.string.skin_easter_egg_hide_dialog_content);
                                                                                                   dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
                                                                                                       @Override
                                                                                                       public void onClick(View v) {
                                                                                                           dialog.dismiss();
                                                                                                       }
                                                                                                   });
                                                                                                   dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                                                                                                       @Override
                                                                                                       public void onClick(View v) {
                                                                                                           dialog.dismiss();
                                                                                                           PrefUtil.setKey("apply_skin_easter_egg", false);
                                                                                                           SkinManager.getInst().setSkinToDefault();
                                                                                                           setResult(RESULT_OK);
                                                                                                           finish();
                                                                                                       }
                                                                                                   });
                                                                                                   dialog.show();
                                                                                               } else {
                                                                                                   ToastUtil.showMessage(SkinSelector.this, com.zenvafen.matrix_battery.R.string.dialpad_skin_already_default_toast);
                                                                                               }
                                                                                           }

                                                                                           break;
                                                                                   }
                                                                               }
                                                                           };

    /**
     * Set after the first initWebPage so the WebView clients and the JavaScript bridge are
     * configured only once.
     */
    private boolean                            mIsWebviewInit;

    private DialerBaseWebView                  mWebView;
    private View                               mWebErr;

    private ListView                           mListView;

    /**
     * Progress view of the store page, assigned in initWebPage. Progress messages are only sent
     * after that call, so handleProgressBar never runs before it is set.
     */
    private View                               mProgressBar;
    /**
     * Time of the last start-loading message, used with TIME_OUT to detect a stalled load.
     */
    private long                               mProgressLoadingTime;
    /**
     * The local list adapter calls this when the user asks to update a pack. It only records the
     * package, and the download happens later on the store page.
     */
    private SkinListAdapter.SkinUpdateListener mSkinUpdateListener         = new SkinListAdapter.SkinUpdateListener() {
                                                                               @Override
                                                                               public void onSkinUpdateRequest(String packageName) {
                                                                                   updateSkin(packageName);
                                                                               }
                                                                           };
    private SkinInfoHandler                    mSkinInfoHandler;

    private View                               mPreview;

    private FrameLayout                        mWebSkinView;

    /**
     * Package whose download the store page should start automatically once the current page
     * finishes. It is cleared after the script call is made.
     */
    private String                             mNeedDownloadPkg;

    private View                               mShare;

    /**
     * True after a crop result started SetCustomSkinTask, false when showCustomPadTab reloaded a
     * saved image.
     */
    private boolean                            mHasSetCustomPad            = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // From API 23 (M) the status bar is tinted to match the screen.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.light_blue_500));
        }

        // processIntent runs first so mCurrentIdentifier, mSingleHand and mScreenHeight are set
        // before SkinInfoHandler is built with the identifier and before any tab is shown.
        int startTab = processIntent();
        SkinManager.getInst().registerSkinListListener(this);
        SkinManager.getInst().registerSkinListener(this);

        // The root is kept because showShareView later adds its WebView to it.
        mRootView = (ViewGroup) View.inflate(this, com.zenvafen.matrix_battery.R.layout.scr_skin_selector, null);

        setContentView(mRootView);

        mLocalPage = findViewById(com.zenvafen.matrix_battery.R.id.local);
        mListView = (ListView) mLocalPage.findViewById(com.zenvafen.matrix_battery.R.id.skin_local_list);
        mCustomView = mLocalPage.findViewById(com.zenvafen.matrix_battery.R.id.custom_dialpad);
        mWebSkinView = (FrameLayout) findViewById(com.zenvafen.matrix_battery.R.id.web_skin_list);
        mSkinInfoHandler = new SkinInfoHandler(this, mCurrentIdentifier);
        // The handler holds only a weak reference to the activity. onDestroy clears its queue and
        // sets the field to null, which is why the web callbacks check it for null.
        mHandler = new ProgressHandler(this);

        mFuncBar = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        mFuncBar.findViewById(R.id.funcbar_back).setOnClickListener(mClickListener);

        mChooseWebBtn = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.subtitle_web_skin);
        mChooseWebBtn.setOnClickListener(mClickListener);

        mScrollViewRunner = new ScrollViewRunner();

        mChooseLocalBtn = (TextView) findViewById(com.zenvafen.matrix_battery.R.id.subtitle_local_skin);
        mChooseLocalBtn.setOnClickListener(mClickListener);

        mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.custom_action).setOnClickListener(mClickListener);
        mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.default_action_container).setOnClickListener(mClickListener);

        mShare = mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.share);
        mShare.setOnClickListener(mClickListener);

        // Clears the new-skin flag and records that the skin entry was opened. The second write
        // happens only once.
        PrefUtil.setKey("new_skin_flag", false);
        if(!PrefUtil.getKeyBoolean("plugin_skin_has_clicked", false)){
            PrefUtil.setKey("plugin_skin_has_clicked", true);
        }
        if (PackageUtil.isPackageInstalled(PANDA_HONE_PACKAGE_NAME) && pandaEnable) {
            final TDialog dialog = TDialog.getDefaultDialog(this, 1, com.zenvafen.matrix_battery.R.string.dlg_standard_title, com.zenvafen.matrix_battery.R.string.can_not_change_skin_tip);
            dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // The flag is copied onto mSkinInfoHandler only after it is set from the intent.
        if(getIntent() != null && getIntent().getBooleanExtra("in_app_message", false)) {
            mIsInAppGuideHere = true;
        }
        mSkinInfoHandler.isInAppGuideHere = mIsInAppGuideHere;

        // Needs mShare, assigned above, because it changes that view's background and text.
        configMarketButton();

        showTab(startTab);
    }

    /**
     * Static with a WeakReference, so messages still queued cannot keep a destroyed activity
     * alive. A message that arrives after the activity is gone is dropped.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<SkinSelector> mOuter;

        public ProgressHandler(SkinSelector host) {
            mOuter = new WeakReference<SkinSelector>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mOuter.get() != null) {
                mOuter.get().handleProgressBar(msg.what);
            }

            super.handleMessage(msg);
        }

    }


    /**
     * 0: start loading
     * 1: finish loading
     * 2: progress changed
     */
    private void handleProgressBar(int msg) {
        // Codes come from loadurl (0) and onProgressChanged (1 at 100 percent, 2 otherwise). The
        // timeout is checked only when a progress message arrives: for example, a load started at
        // t and reporting progress at t+31000 ms hides the bar and shows the error view, while a
        // load that never reports progress is never timed out here.
        switch (msg) {
            case 0: {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressLoadingTime = System.currentTimeMillis();
            }
            break;
            case 1: {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            break;
            case 2: {
                long now = System.currentTimeMillis();
                if (now - mProgressLoadingTime > TIME_OUT) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    onWebErr();
                }
            }
            break;
        }
    }

    /**
     * Picks the share button style by comparing the current time with a fixed cutoff date parsed
     * from the literal. After the cutoff it uses the plain share background. Before the cutoff, or
     * if parsing fails, it uses the market background and clears the label. It is called again
     * from onSkinChanged so the drawable is fetched from SkinManager once more.
     */
    private void configMarketButton() {
        // Until 2013-11-22 the share button shows the market style
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date date = df.parse("2013-11-22");
            long current = System.currentTimeMillis();
            if (current > date.getTime()) {
                mShare.setBackgroundDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.customskin_sharebtn));
            } else {
                mShare.setBackgroundDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.customskin_sharebtn_market));
                ((TextView) mShare).setText(null);
            }
        } catch (ParseException e) {
            mShare.setBackgroundDrawable(SkinManager.getInst().getDrawable(com.zenvafen.matrix_battery.R.drawable.customskin_sharebtn_market));
            ((TextView) mShare).setText(null);
        }
    }

    /**
     * Restores the values written by onSaveInstanceState. The keys must match those used there.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            mCurrentIdentifier = savedInstanceState.getString(CURRENT_SKIN_KEY);
            mTempPhoto = savedInstanceState.getString(TEMP_PHOTO_KEY);
            mScreenHeight = savedInstanceState.getString("phonepad_height");
            mSingleHand = savedInstanceState.getBoolean("singlehand_on");
            TLog.e("Devon", "SkinSelector onCreate with savedInstance current skin id %s", mCurrentIdentifier);
        }
    }

    /**
     * Keeps the pending camera file name, so a TAKE_PHOTO_REQUEST result can still find the photo
     * if the activity was recreated while the camera was open. It also keeps the current skin and
     * the pad settings used by the crop size formula.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(CURRENT_SKIN_KEY, mCurrentIdentifier);

        outState.putString(TEMP_PHOTO_KEY, mTempPhoto);
        outState.putString("phonepad_height", mScreenHeight);
        outState.putBoolean("singlehand_on", mSingleHand);
    }

    /**
     * Same behaviour as the func bar back button, so the hardware back key also closes the share
     * overlay first.
     */
    @Override
    public void onBackPressed() {
        TLog.d(TAG, "onBackPressed");
        // back to homescreen with skin setting when skinchanged.
        if (mSkinChanged) {
            Intent intent = IntentUtil.getStartupIntentClearTop(SkinSelector.this, false);
            startActivity(intent);
        }
        onFinished();
    }

    /**
     * Two-step exit: in share mode only the overlay is hidden and the mode goes back to local;
     * otherwise the activity finishes. It returns RESULT_OK only when mSkinChanged is set.
     */
    private void onFinished() {
        TLog.d(TAG, "onFinished, mPageMode " + mPageMode);
        if (mPageMode == PageMode.PAGE_MODE_SHARE_PAGE) {
            mShareWebView.setVisibility(View.GONE);
            mPageMode = PageMode.PAGE_MODE_LOCAL_SKIN;

            // The share page can have a focused input field, so the keyboard is hidden along with
            // the view.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mShareWebView.getWindowToken(), 0);
        } else {
            if (mSkinChanged) {
                setResult(RESULT_OK);
                if (isFromFuwuHao) {
                    startActivity(IntentUtil.getStartupIntentClearTop(SkinSelector.this));
                }
            }

            finish();
        }
    }

    /**
     * The guide runs on every resume while SHOW_GUIDE is true in the intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra(SHOW_GUIDE, false)) {
            showSkinGuide(this);
        }
    }

    /**
     * Teardown order matters: the loader is cancelled before the views it would touch go away, and
     * the phonepad background is cleared before its bitmap is recycled so the view never draws a
     * recycled bitmap.
     */
    @Override
    protected void onDestroy() {
        if (mSetCustomSkinTask != null && mSetCustomSkinTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSetCustomSkinTask.cancel(false);
        }

        View phone = mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.phonepad);
        if (phone != null) {
            phone.setBackgroundDrawable(null);
        }
        if (mPhonepadDrawable != null) {
            if (mPhonepadDrawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) mPhonepadDrawable).getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
        mPhonepadDrawable = null;

        // Stops ScrollViewRunner from rescheduling itself on the UI thread after destruction.
        UiThreadExecutor.removeCallbacks(mScrollViewRunner);

        SkinManager.getInst().unregisterSkinListener(this);
        SkinManager.getInst().unregisterSkinListListener(this);

        // Drops queued progress messages and posted runnables, then sets the field to null so
        // WebView callbacks that arrive late see null and post nothing.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        if (mShareWebView != null) {
            mShareWebView.destroy();
            mShareWebView = null;
        }
        mListView.setAdapter(null);
        mListView = null;

        mSkinInfoHandler = null;
        super.onDestroy();
    }

    /**
     * Exposed to the share page's script as weiboHandler. Its method is called from the WebView's
     * JavaScript thread, so every view action is posted to mHandler and runs on the UI thread.
     */
    private class ShareHandler {
        @JavascriptInterface
        public void shareToWeibo(final String content) {
            // Share dialpad skin
            final File dir = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
            // Sharing needs the skin directory. Sharing with no custom image only shows a warning
            // and closes the share page.
            if (dir != null && dir.exists()) {
                boolean isDefault = !PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false);
                // Default means no user image has been applied; the share page is closed by
                // clicking its own close view if that view exists.
                if (isDefault) {
                    ToastUtil.showMessage(SkinSelector.this, com.zenvafen.matrix_battery.R.string.share_dialpad_skin_warning);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (findViewById(R.id.close) != null) {
                                findViewById(R.id.close).performClick();
                            }
                        }
                    });
                    return;
                }
                // Captures the preview panel as an ARGB_8888 bitmap at its current size. If
                // allocation runs out of memory the bitmap stays null and is still passed on. The
                // share page is closed through its back view before the share call.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.preview_container);
                        Bitmap bitmap = null;
                        try {
                            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                            view.draw(new Canvas(bitmap));
                        } catch (OutOfMemoryError e) {
                            TLog.printStackTrace(e);
                        }

                        if (findViewById(R.id.back) != null) {
                            findViewById(R.id.back).performClick();
                        }

                        SinaWeiboClient.shareImageByBitmap(SkinSelector.this, content, bitmap, false, null);
                    }
                });
            } else {
                ToastUtil.showMessage(SkinSelector.this, com.zenvafen.matrix_battery.R.string.sdcard_not_ready_message);
            }
        }
    }

    /**
     * Maps a TAB_ id to its show method. Any unknown value opens the custom dialpad tab.
     */
    private void showTab(int initTab) {
        switch (initTab) {

            case TAB_WEB_SKIN:
                showWebPage();
                break;
            case TAB_CUSTOM_DIALPAD:
                showCustomPadTab();
                break;
            case TAB_LOCAL_SKIN:
                showLocalSkinTab();
                break;
            default:
                showCustomPadTab();
                break;
        }
    }

    /**
     * One-time setup of the store WebView, called from showWebPage. It turns on JavaScript, sets
     * the user agent, registers SkinInfoHandler as skinListInfo, sets the clients, and wires the
     * retry button. It sets mNeedLoadWebpage so the first showWebPage loads the page.
     */
    private void initWebPage() {
        mNeedLoadWebpage = true;
        mProgressBar = (ProgressBar) mWebSkinView.findViewById(com.daltedex.walkietalkie.R.id.progress);
        mWebView = (DialerBaseWebView) mWebSkinView.findViewById(com.zenvafen.matrix_battery.R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        StartupStuff.initUserAgent(mWebView.getSettings());
        mWebView.addJavascriptInterface(mSkinInfoHandler, "skinListInfo");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Every navigation goes through loadurl, so the bridge is re-checked against the store
        // host and the progress bar restarts for each new URL.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadurl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onWebErr();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are answered with cancel, so such pages do not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.INVISIBLE);

                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // 桌面返回后，需要有自动开启下载的功能
                            if (!TextUtils.isEmpty(mNeedDownloadPkg)) {
                                mWebView.loadUrl("javascript:downloadAuto(" + "\"" + mNeedDownloadPkg + "\")");
                                mNeedDownloadPkg = null;
                            }
                        }
                    });
                }
            }
        });
        // Progress is forwarded as handler messages: 1 at 100 percent, otherwise 2, which also
        // drives the timeout check in handleProgressBar.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(newProgress == 100 ? 1 : 2);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the console message as handled after it is logged.
                TLog.e("Morgan", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }
        });

        mWebErr = findViewById(com.zenvafen.matrix_battery.R.id.skin_web_error);
        mWebErr.findViewById(com.zenvafen.matrix_battery.R.id.retry).setOnClickListener(mClickListener);
    }

    /**
     * Shows the store tab and loads the page only when it is marked stale. Without a network it
     * shows the spinner for 2000 ms and then the error view. With a network it either loads the
     * store URL or, while a download is in progress, asks the page script to re-select that
     * package instead of reloading.
     */
    private void showWebPage() {
        StatRecorder.record("path_online_skin", "skin_web_tab", 1);

        mCurrentTab = TAB_WEB_SKIN;
        // The slide runs before the view swap; it starts from ScrollViewRunner's own record of the
        // tab.
        mScrollViewRunner.scrollTo(TAB_WEB_SKIN);

        mWebSkinView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mCustomView.setVisibility(View.GONE);
        mChooseWebBtn.setSelected(true);
        mChooseLocalBtn.setSelected(false);
        mChooseWebBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(R.dimen.basic_text_size_5));
        mChooseLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(R.dimen.basic_text_size_6));

        if (!mIsWebviewInit) {
            initWebPage();
            mIsWebviewInit = true;
        }

        if (mNeedLoadWebpage) {
            mNeedLoadWebpage = false;
            // Both views are hidden first, and exactly one is shown again by the branch below.
            mWebErr.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            if (!NetworkUtil.isNetworkAvailable()) {
                mProgressBar.setVisibility(View.VISIBLE);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        onWebErr();
                    }
                }, 2000);
            } else {
                mWebView.setVisibility(View.VISIBLE);
                String downloadSkindID = null;

                // The handler learns the current skin before the page can ask for it.
                mSkinInfoHandler.setCurrentIdentifier(mCurrentIdentifier);
                if (!TextUtils.isEmpty(mUpdatePackage)) {
                    // The last dot-separated segment is used as the skin id: for example, an
                    // update of a.b.c.blue gives downloadSkindID blue, which becomes the fragment
                    // #blue.
                    String[] splits = mUpdatePackage.split("\\.");
                    downloadSkindID = splits[splits.length - 1];
                    mNeedDownloadPkg = mUpdatePackage;
                    mUpdatePackage = null;
                }

                // While an item is downloading, a full reload is skipped and the script's doclick
                // is called with that package name instead.
                if (!mSkinInfoHandler.hasDownloadingItem()) {
                    String url = getResources().getString(com.zenvafen.matrix_battery.R.string.skin_web_url_general);
                    PackageManager pm = getPackageManager();
                    int version = 0;
                    try {
                        PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                        version = info == null ? 0 : info.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        TLog.printStackTrace(e);
                    }
                    // Adds query parameters: lower-case manufacturer, SDK level, the lower-case
                    // country code of the default locale, and this app's versionCode (0 when the
                    // lookup fails).
                    url += "?brand=" + Build.MANUFACTURER.toLowerCase(Locale.US) + "&phoneos=" + Build.VERSION.SDK_INT + "&lang=" + Locale
                            .getDefault().getCountry().toLowerCase(Locale.US) + "&version=" + version;
                    if (!TextUtils.isEmpty(downloadSkindID)) {
                        url += ("#" + downloadSkindID);
                    }
                    loadurl(url);
                } else {
                    String url = "javascript:doclick(\"" + mSkinInfoHandler.mCurrentPackageName + "\")";
                    mWebView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Animates the tab indicator in INTERVAL steps. scrollTo works out a per-step offset of one
     * third of the screen width per tab of distance, and run reschedules itself on the UI thread
     * until INTERVAL steps have run.
     */
    private class ScrollViewRunner implements Runnable {
        private int   INTERVAL = 8;
        private float mStep;
        private float mWidth;
        private int   mCount   = 0;
        /**
         * Kept apart from the activity's mCurrentTab. It starts at TAB_WEB_SKIN, so the first
         * scrollTo to the web tab returns at once.
         */
        private int   mCurrentTab = TAB_WEB_SKIN;

        public void scrollTo(int toTab) {
            if (mCurrentTab == toTab)
                return;
            UiThreadExecutor.removeCallbacks(this);
            float unitWidth = (getResources().getDisplayMetrics().widthPixels / 3.0f);
            // Worked example: on a 1080 px wide screen unitWidth is 360, and going from tab 1 to
            // tab 3 gives mStep = -(2 × 360) / 8 = -90 per step.
            mStep = -((toTab - mCurrentTab) * unitWidth) / INTERVAL;
            mCount = 0;
            mCurrentTab = toTab;
            UiThreadExecutor.execute(ScrollViewRunner.this);
        }

        @Override
        public void run() {
            // Each run counts one step and schedules the next with delay 4, until mCount reaches
            // INTERVAL.
            if (mCount >= INTERVAL) {
            } else {
                mCount++;
                UiThreadExecutor.execute(ScrollViewRunner.this, 4);
            }
        }
    }

    /**
     * Shows the custom dialpad panel with neither tab button selected. It builds the preview once
     * per container and, on the first visit with a saved custom image, loads that image in the
     * background without a progress dialog.
     */
    private void showCustomPadTab() {
        mCurrentTab = TAB_CUSTOM_DIALPAD;
        mScrollViewRunner.scrollTo(TAB_CUSTOM_DIALPAD);

        mCustomView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mWebSkinView.setVisibility(View.GONE);
        mChooseLocalBtn.setSelected(false);
        mChooseWebBtn.setSelected(false);
        mChooseWebBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(R.dimen.basic_text_size_6));
        mChooseLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(R.dimen.basic_text_size_6));

        FrameLayout container = (FrameLayout) mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.preview_container);
        mPreview = container.findViewById(com.zenvafen.matrix_battery.R.id.preview_root);

        // onSkinChanged empties the container, so after a skin change the preview is inflated
        // again with the new skin.
        if (mPreview == null) {
            mPreview = generatePreview();

            container.addView(mPreview, DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.dialpad_preview_width),
                    DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.dialpad_preview_height));
        }

        // check use custom skin flag first
        if (mSetCustomSkinTask == null && PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false)) {
            // The task is created only once; later visits reuse the drawable already stored in
            // mPhonepadDrawable.
            mSetCustomSkinTask = (SetCustomSkinTask) new SetCustomSkinTask(false).execute();
            mHasSetCustomPad = false;
        }
    }

    /**
     * Generates phonepad preview by inflating the layout.
     */
    private View generatePreview() {
        View preview = SkinManager.getInst().inflate(this, com.zenvafen.matrix_battery.R.layout.comp_dialpad_preview);
        LinearLayout calllog = (LinearLayout) preview.findViewById(com.zenvafen.matrix_battery.R.id.calllog);
        PreviewDialPad pad = (PreviewDialPad) preview.findViewById(com.zenvafen.matrix_battery.R.id.phonepad);
        // Touch gestures are turned off on the preview pad.
        pad.setGestureEnabled(false);
        // A cached custom background is applied only while the pref still says a custom image is
        // in use.
        if (mPhonepadDrawable != null && PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false)) {
            pad.setBackgroundDrawable(mPhonepadDrawable);
        }

        return preview;
    }

    /**
     * Shows the installed-pack list and rebuilds its adapter each time, so packs installed or
     * removed since the last visit appear.
     */
    private void showLocalSkinTab() {
        StatRecorder.record("path_online_skin", "skin_local_tab", 1);

        mCurrentTab = TAB_LOCAL_SKIN;
        mScrollViewRunner.scrollTo(TAB_LOCAL_SKIN);

        mListView.setVisibility(View.VISIBLE);
        mCustomView.setVisibility(View.GONE);
        mWebSkinView.setVisibility(View.GONE);
        mChooseLocalBtn.setSelected(true);
        mChooseWebBtn.setSelected(false);
        mChooseWebBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(R.dimen.basic_text_size_6));
        mChooseLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(R.dimen.basic_text_size_5));

        // Unloading before loading makes SkinManager read the packs again rather than returning an
        // earlier list.
        SkinManager.getInst().unloadSkinPacks();
        SkinListAdapter adapter = new SkinListAdapter(SkinManager.getInst().loadSkinPacks(), SkinManager.getInst().getIncompatibleSkinList(),
                mSkinInfoHandler.getDownloadingItemName(), mCurrentIdentifier);

        mListView.setAdapter(adapter);
        // Routes update requests from list rows to updateSkin, which only marks the store page for
        // the next load.
        adapter.setOnSkinUpdateListener(mSkinUpdateListener);
    }

    /**
     * Sends the start-loading message, which records the start time for the timeout, then updates
     * the bridge for this URL before loading it.
     */
    private void loadurl(String url) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }

        setBridge(mWebView, mSkinInfoHandler, "skinListInfo", url);
        mWebView.loadUrl(url);
    }

    /**
     * A page's script reaches the bridge only on the skin store's own host; the web view takes a
     * change from the next page it loads.
     */
    private void setBridge(WebView view, Object bridge, String name, String url) {
        // Compares URI authorities (host and optional port), so any path on the store's host gets
        // the bridge and a page on another host has it removed.
        if (TextUtils.equals(Uri.parse(url).getAuthority(),
                Uri.parse(getString(com.zenvafen.matrix_battery.R.string.skin_web_url_general)).getAuthority())) {
            view.addJavascriptInterface(bridge, name);
        } else {
            view.removeJavascriptInterface(name);
        }
    }

    /**
     * Reuses the head-picture action dialog with its clear option hidden, offering camera and
     * gallery. Each choice leads to onActivityResult and then to cropping into the skin directory.
     */
    private void showCustomSkinDlg() {
        final TDialog dialog = new TDialog(this, 0);
        dialog.setContentView(SkinManager.getInst().inflate(this, com.zenvafen.matrix_battery.R.layout.dlg_headpic_action));
        dialog.setTitle(com.zenvafen.matrix_battery.R.string.dialpad_skin_custom_dialog_title);

        View itemTake = dialog.getContainer().findViewById(com.zenvafen.matrix_battery.R.id.take_photo);
        View itemPick = dialog.getContainer().findViewById(com.zenvafen.matrix_battery.R.id.pick_albums);
        itemPick.setBackgroundDrawable(
                SkinManager.getInst().getDrawable(com.daltedex.walkietalkie.R.drawable.dlg_listitem_background));
        itemPick.setPadding(
                DimentionUtil.getDimen(com.zenvafen.matrix_battery.R.dimen.dlg_container_text_padding),
                0, 0, 0);

        dialog.getContainer().findViewById(com.zenvafen.matrix_battery.R.id.clear_photo).setVisibility(View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (v.getId()) {
                    case com.zenvafen.matrix_battery.R.id.take_photo:
                        // The new file name is saved in mTempPhoto before the camera starts,
                        // because the result callback uses it to rebuild the photo path.
                        mTempPhoto = PhotoUtil.generateNewPhotoName();
                        String photoPath = PhotoUtil.pathForCameraPhoto(mTempPhoto);
                        TLog.e("Devon", "filePath is %s", photoPath);
                        if (photoPath != null) {
                            Intent intent = IntentUtil.getTakePhotoIntent(Uri.fromFile(new File(photoPath)));
                            IntentUtil.startIntentForResult(SkinSelector.this, intent, TAKE_PHOTO_REQUEST, 0);
                            dialog.dismiss();
                        } else {
                            ToastUtil.showMessage(ModelManager.getContext(), com.zenvafen.matrix_battery.R.string.sdcard_not_ready_message, Toast.LENGTH_LONG);
                        }
                        break;
                    case com.zenvafen.matrix_battery.R.id.pick_albums:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        // The gallery intent is started only when some activity can handle it.
                        // Otherwise the dialog just closes.
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0) {
                            IntentUtil.startIntentForResult(SkinSelector.this, intent, PICK_PHOTO_REQUEST, 0);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };
        itemTake.setOnClickListener(listener);
        itemPick.setOnClickListener(listener);

        dialog.show();
    }

    /**
     * Only RESULT_OK results are handled. Pick and take both end by starting a crop into
     * DIALPAD_SKIN_IMAGE, and a finished crop starts SetCustomSkinTask to show and save the new
     * background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_PHOTO_REQUEST: {
                    // An empty path from the returned Uri ends the flow without cropping.
                    String picturePath = PhotoUtil.getPhotoPathFromUri(data.getData());
                    if (TextUtils.isEmpty(picturePath)) {
                        return;
                    }

                    // The crop height is the height left after the func bar and tab bar, times a
                    // percentage that depends on the pad-height setting.
                    int progress = Integer.valueOf(mScreenHeight);
                    int landscapePadHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.funcbar_height) - getResources().getDimensionPixelSize(com.zenvafen.matrix_battery.R.dimen.tabbar_height);
                    // The percentage is 53 or 62 minus 7 per height step. Example: the screen-size
                    // utility reports 1920, funcbar and tabbar are 144 px each, and progress is 1:
                    // 1632 × 46 / 100 = 750 px, or 600 px in single-hand mode.
                    landscapePadHeight = landscapePadHeight * ((ScreenSizeUtil.getScreenSize().heightPixels >= 1920 ? 53 : 62) - 7 * progress) / 100;
                    int cropHeight = mSingleHand ? (int) (landscapePadHeight * 0.8) : landscapePadHeight;

                    int cropWidth = getResources().getDisplayMetrics().widthPixels;

                    File file = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
                    Uri output = Uri.fromFile(new File(file, DIALPAD_SKIN_IMAGE));
                    String tempPickedPhotoPath = PhotoUtil.pathForTempPhoto(TEMP_PICKED_PHOTO_NAME);
                    Uri input = Uri.fromFile(new File(tempPickedPhotoPath));

                    // The picked image is first copied to a temp file so the crop activity reads a
                    // file path; if the copy fails, no crop starts.
                    if (PhotoUtil.savePhotoFromUriToUri(this, data.getData(), input)) {
                        Intent intent = IntentUtil.getCropImageIntent(Uri.fromFile(new File(tempPickedPhotoPath)), cropWidth, cropHeight, cropWidth, cropHeight, output);
                        IntentUtil.startIntentForResult(this, intent, CROP_PHOTO_REQUEST, 0);
                    }
                }
                break;
                case TAKE_PHOTO_REQUEST: {
                    // Needs the skin directory and the camera file name; after recreation the name
                    // comes from the saved instance state.
                    final File file = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
                    if (file != null && file.exists() && !TextUtils.isEmpty(mTempPhoto)) {
                        String path = PhotoUtil.pathForCameraPhoto(mTempPhoto);
                        if (TextUtils.isEmpty(path))
                            return;
                        // The new photo is passed to the media scanner so it shows up in the
                        // gallery.
                        MediaScannerConnection.scanFile(ModelManager.getContext(), new String[]{path}, new String[]{null}, null);

                        // The crop width is the shorter screen side and screenHeight the longer
                        // one, so the crop size does not depend on the orientation at the time the
                        // camera returned.
                        int cropWidth = getResources().getDisplayMetrics().widthPixels >= getResources().getDisplayMetrics().heightPixels
                                ? getResources().getDisplayMetrics().heightPixels
                                : getResources().getDisplayMetrics().widthPixels;
                        // the longer side of the screen
                        int screenHeight = cropWidth == getResources().getDisplayMetrics().widthPixels
                                ? getResources().getDisplayMetrics().heightPixels
                                : getResources().getDisplayMetrics().widthPixels;

                        // Same height formula as the pick branch, but it starts from the longer
                        // screen side rather than the current display height.
                        int progress = Integer.valueOf(mScreenHeight);
                        int landscapePadHeight = screenHeight - getResources().getDimensionPixelSize(R.dimen.funcbar_height) - getResources().getDimensionPixelSize(com.zenvafen.matrix_battery.R.dimen.tabbar_height);
                        landscapePadHeight = landscapePadHeight * ((ScreenSizeUtil.getScreenSize().heightPixels >= 1920 ? 53 : 62) - 7 * progress) / 100;
                        int cropHeight = mSingleHand ? (int) (landscapePadHeight * 0.8) : landscapePadHeight;

                        Uri output = Uri.fromFile(new File(file, DIALPAD_SKIN_IMAGE));
                        Intent intent = IntentUtil.getCropImageIntent(Uri.fromFile(new File(path)), cropWidth, cropHeight, cropWidth, cropHeight, output);
                        IntentUtil.startIntentForResult(this, intent, CROP_PHOTO_REQUEST, 0);
                    }
                }
                break;
                // A newer crop replaces any load still running, and this load shows a progress
                // dialog and a success toast.
                case CROP_PHOTO_REQUEST: {
                    if (mSetCustomSkinTask != null && mSetCustomSkinTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mSetCustomSkinTask.cancel(false);
                    }
                    mSetCustomSkinTask = (SetCustomSkinTask) new SetCustomSkinTask(true).execute();
                    mHasSetCustomPad = true;
                }
                break;
            }
        }
    }

    /**
     * Decodes DIALPAD_SKIN_IMAGE off the UI thread into a half-transparent BitmapDrawable. On
     * success it applies the drawable to the phonepad and sets the custom-skin prefs. A null
     * result (no directory, no file, failed decode, or cancellation) leaves views and prefs
     * unchanged.
     */
    private class SetCustomSkinTask extends TAsyncTask<Void, Void, Drawable> {
        private boolean          mShowProgressHint;
        private ProgressDialog   mProgressDialog;

        public SetCustomSkinTask(boolean showProgressHint) {
            mShowProgressHint = showProgressHint;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is used only for a fresh crop; the silent reload from showCustomPadTab
            // shows nothing.
            if (mShowProgressHint) {
                mProgressDialog = new ProgressDialog(SkinSelector.this);
                mProgressDialog.setMessage(getString(com.zenvafen.matrix_battery.R.string.loading_skin));
                mProgressDialog.show();
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            File file = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
            // Cancellation is checked before reading and again after decoding, and a decoded
            // bitmap is recycled if cancelled then.
            if (isCancelled()) {
                return null;
            }
            if (file != null && file.exists()) {
                file = new File(file, DIALPAD_SKIN_IMAGE);
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapUtil.getBitmapFromFile(file.getAbsolutePath());
                    if (bitmap == null) {
                        return null;
                    }
                    if (isCancelled()) {
                        bitmap.recycle();
                        return null;
                    }
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    // Alpha 125 out of 255 draws the image at about half opacity over the pad.
                    drawable.setAlpha(125);
                    return drawable;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // The dialog is dismissed even when the result is null, so a failed load never leaves
            // it on screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (result != null) {
                mPhonepadDrawable = result;

                View phone = mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.phonepad);
                if (phone != null) {
                    phone.setBackgroundDrawable(result);
                }
                if (mShowProgressHint) {
                    ToastUtil.showMessage(SkinSelector.this, com.zenvafen.matrix_battery.R.string.dialpad_skin_set_success);
                }
                // The prefs are written only after a successful load; need_reload_dialpad_skin
                // asks dialpad code elsewhere to pick up the image.
                PrefUtil.setKey("user_custom_dialpad_skin", true);
                PrefUtil.setKey("need_reload_dialpad_skin", true);
            }
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * A changed pack list makes the store page stale and, if the local tab is showing, rebuilds
     * its list. The rebuild is posted so the view work runs on the handler's thread.
     */
    @Override
    public void onSkinListChanged() {
        mNeedLoadWebpage = true;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentTab == TAB_LOCAL_SKIN) {
                    showLocalSkinTab();
                }
            }
        });
    }

    /**
     * Records the new skin, drops the preview so it is rebuilt with the new skin, refreshes the
     * share button, marks the store page stale, and sets mSkinChanged so leaving reports
     * RESULT_OK.
     */
    @Override
    public void onSkinChanged(String identifier) {
        mCurrentIdentifier = identifier;

        FrameLayout container = (FrameLayout) mCustomView.findViewById(com.zenvafen.matrix_battery.R.id.preview_container);
        container.removeAllViews();
        configMarketButton();
        mNeedLoadWebpage = true;
        mSkinChanged = true;
    }

    /**
     * Can be reached from WebView callbacks, the progress timeout and the offline delay. The null
     * check is repeated inside the posted runnable because the views can be gone by the time it
     * runs.
     */
    private void onWebErr() {
        if ((mWebView == null) || (mWebErr == null)) {
            return;
        }

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ((mWebView == null) || (mWebErr == null)) {
                    return;
                }
                mWebView.setVisibility(View.GONE);
                mWebErr.setVisibility(View.VISIBLE);
                mWebView.loadUrl("");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sets the skin state before the views are built. An empty identifier falls back to the "skin"
     * pref or the app's package name, and that skin is then applied through SkinManager. Returns
     * the requested start tab, which is TAB_WEB_SKIN when the extra is absent.
     */
    private int processIntent() {
        if (TextUtils.isEmpty(mCurrentIdentifier)) {
            mCurrentIdentifier = PrefUtil.getKeyString("skin", "com.daltedex.smartdialer");
        }
        mSkinWhenEnter = mCurrentIdentifier;

        mSingleHand = PrefUtil.getKeyBoolean("singlehand_on", false);
        mScreenHeight = PrefUtil.getKeyString("phonepad_height", "1");

        // The identifier is applied only when not empty; the pref default makes it non-empty
        // unless the pref itself stores an empty string.
        if (!TextUtils.isEmpty(mCurrentIdentifier)) {
            SkinManager.getInst().setSkin(mCurrentIdentifier, false);
        }

        String fromWhere = getIntent().getStringExtra(SOURCE_FROM);
        if (FROM_FUWUHAO.equalsIgnoreCase(fromWhere)) {
            isFromFuwuHao = true;
        }

        return getIntent().getIntExtra(START_TAB, TAB_WEB_SKIN);
    }

    /**
     * Only stores the request; showWebPage later uses mUpdatePackage to pick the URL fragment and
     * the automatic download.
     */
    private void updateSkin(String packageName) {
        mUpdatePackage = packageName;
        mNeedLoadWebpage = true;
    }

    /**
     * Whether the share WebView overlay is showing, which decides what onFinished does.
     */
    private enum PageMode {
        PAGE_MODE_LOCAL_SKIN,
        PAGE_MODE_SHARE_PAGE
    }

    /**
     * Creates the share WebView once and lays it out below the func bar filling the root. Later
     * calls only show it again, so its page and state stay. It sets PAGE_MODE_SHARE_PAGE so back
     * closes the overlay first.
     */
    private void showShareView() {
        if (mShareWebView == null) {
            mShareWebView = new DialerBaseWebView(this);
            mShareWebView.getSettings().setJavaScriptEnabled(true);
            StartupStuff.initUserAgent(mShareWebView.getSettings());
            mShareWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each navigation gets a new ShareHandler only when setBridge finds the URL on
                    // the store host; otherwise the bridge is removed.
                    setBridge(mShareWebView, new ShareHandler(), "weiboHandler", url);
                    mShareWebView.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });

            // The first page is loaded with the bridge added directly; setBridge applies only to
            // navigations after it.
            mShareWebView.addJavascriptInterface(new ShareHandler(), "weiboHandler");

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.funcbar_secondary);

            mRootView.addView(mShareWebView, lp);

            // The channel code is added as a query parameter.
            String url = "https://cdn.skin-share.example/android/default/market/activity/changeskin/changeskin.html" + "?channel=" + ChannelCodeUtils.getChannelCode(this);
            mShareWebView.loadUrl(url);
        }

        // Shown on every call, including when the view already exists.
        mShareWebView.setVisibility(View.VISIBLE);
        mPageMode = PageMode.PAGE_MODE_SHARE_PAGE;
    }

    /**
     * Finds the position of one fixed pack name in the loaded list and scrolls the local list to
     * it. If the pack is not installed, it does nothing.
     */
    private void showSkinGuide(Activity activity) {
        // list position of the guide skin, -1 when it is not installed
        int index = -1;
        int position = 0;
        // Every loaded entry is cast to SkinInfo to read its name, and the position counts entries
        // in load order.
        for (AttachedPackageInfo entry : SkinManager.getInst().loadSkinPacks()) {
            if ("\u7ecf\u5178\u9177\u9ed1".equalsIgnoreCase(((SkinInfo) entry).name)) {
                index = position;
                break;
            }
            position++;
        }
        if (index == -1) {
            return;
        }
        Resources resources = ModelManager.getContext().getResources();
        int actionbarSize = resources.getDimensionPixelSize(R.dimen.funcbar_height);
        int groupTitle = resources.getDimensionPixelSize(com.zenvafen.matrix_battery.R.dimen.group_title_height);
        int paddingTop = resources.getDimensionPixelOffset(com.zenvafen.matrix_battery.R.dimen.skin_shadow_height);

        if (mListView != null) {
            // setSelection scrolls the row into view. The posted runnable then runs after layout,
            // when the visible children exist.
            mListView.setSelection(index);
            final int checkedPosition = index;
            // Converts the list position to a child index: for example, first visible 3 and target
            // 5 give child 2. A target above the first visible row finds no view.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    int firstPosition = mListView.getFirstVisiblePosition();
                    View firstView = null;

                    if (firstPosition == checkedPosition) {
                        firstView = mListView.getChildAt(0);
                    } else if (firstPosition < checkedPosition) {
                        firstView = mListView.getChildAt(checkedPosition - firstPosition);
                    }
                }
            });
        }
    }
}
