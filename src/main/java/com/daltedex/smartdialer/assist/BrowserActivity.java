/*
 * Shows an in-app web page in a DialerBaseWebView under a title bar with back, close and refresh
 * buttons, plus an error panel that replaces the page when a load fails. onCreate reads the intent
 * extras, resolves the target URL, sets up the web view and its two clients, and loads the page.
 * From then on the WebViewClient drives the refresh animation, the error panel and the title.
 * setBridges attaches or removes two JavaScript bridges before each load, depending on the URL's
 * host. Page script can open another BrowserActivity for result, and a close-all result bit
 * finishes each page down the stack through onActivityResult.
 */
package com.daltedex.smartdialer.assist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.StartupStuff;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.inappmessage.PresentationClient;
import com.daltedex.smartdialer.inappmessage.PresentationJSHandler;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.share.ShareUtil;
import com.daltedex.smartdialer.tools.DialerBaseWebView;
import com.daltedex.smartdialer.touchlife.net.WebViewProxy;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.voip.GeneralBridge;
import com.daltedex.smartdialer.voip.IBrowserController;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.widget.RefreshButton;
import com.daltedex.smartdialer.widget.WebErrorWidget;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends TPBaseActivity {
    private static final String TAG = "BrowserActivity";

    /**
     * Page to open. initExtraTargetUrl appends a value that does not start with "http" to the web
     * base.
     */
    public static final String EXTRA_TARGET_FORWARD_URL = "target_forward_url";
    /**
     * Title shown in the bar. When it is empty and title refresh is off, the page's own title
     * fills the bar instead.
     */
    public static final String EXTRA_TARGET_FORWARD_TITLE = "target_forward_title";

    public static final String EXTRA_STYLE = "style";
    /**
     * When true, onCreate records a click statistic.
     */
    public static final String EXTRA_IS_FROM_NOTIFICATION = "is_from_notification";
    public static final String FROM_NEW_GUIDE = "new_guide";
    /**
     * Broadcast action that reloads whatever URL the web view currently shows.
     */
    public static final String ACTION_REFRESH = "refresh";

    public static final int REQUEST_FORWARD = 0;
    public static final int STYLE_WHITE = 0;
    public static final int STYLE_GREEN = 1;
    public static final int STYLE_ORANGE = 2;
    public static final int STYLE_RED = 3;
    /**
     * Tested as a bit with &, so any result code that has the value 2 set closes the page. For
     * example 2 and 3 close, while 0 and 1 do not. Negative codes such as Activity.RESULT_OK (-1)
     * also have that bit set.
     */
    public static final int RESULT_CLOSE_ALL = 2;

    public static final String EXTRA_CALLLOG_WATCH = "calllog_watch";
    public static final String EXTRA_DISABLE_QUICK_BACK = "extra_disable_quick_back";
    /**
     * When set, every non-empty title the page reports replaces the bar title, even one passed in
     * EXTRA_TARGET_FORWARD_TITLE.
     */
    public static final String EXTRA_ENABLE_REFRESH_PAGE_TITLE = "extra_enable_refresh_page_title";

    private DialerBaseWebView mWebView;
    private View mBar;
    private TextView mTitleView;
    private String mFrom;
    private RefreshButton mRefreshButton;

    private String mTargetUrl, mTitle;
    /**
     * Keeps the initially resolved URL; mTargetUrl changes on later refreshes.
     */
    private String mStatisticTargetUrl;

    private View mWebError;
    /**
     * mReload marks a retry from the error panel, so that the next finished page shows the web
     * view again. mError records whether the last load failed and is reported on back press.
     */
    private boolean mReload = false, mError;

    /**
     * Starts true, but onCreate always overwrites it from EXTRA_DISABLE_QUICK_BACK, which defaults
     * to false.
     */
    private boolean mIsQuickBackDisabled = true;

    private boolean mRefreshPageTitleEnabled;

    private PresentationJSHandler mJSHandler;
    private GeneralBridge mGeneralBridge;

    BroadcastReceiver generalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (ACTION_REFRESH.equals(action) && mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                // Reloads the page currently shown rather than the original target, and keeps that
                // URL as mTargetUrl. WebView.getUrl gives null before any page has loaded, and
                // then nothing is reloaded.
                mTargetUrl = mWebView.getUrl();
                if (mTargetUrl != null) {
                    mWebView.loadUrl(mTargetUrl);
                }
            }
        }
    };

    /**
     * Handed to GeneralBridge, so page script can open pages, close pages and run script in this
     * view.
     */
    private IBrowserController mController = new IBrowserController() {
        @Override
        public void setForward(String targetUrl, String title) {
            // An empty URL is ignored. The child receives the URL as an extra, so its own
            // initExtraTargetUrl resolves relative paths against the web base.
            if (!TextUtils.isEmpty(targetUrl)) {
                Intent forward = new Intent(BrowserActivity.this, BrowserActivity.class);
                forward.putExtra(EXTRA_TARGET_FORWARD_URL, targetUrl);
                forward.putExtra(EXTRA_TARGET_FORWARD_TITLE, title);
                BrowserActivity.this.startActivityForResult(forward, REQUEST_FORWARD);
            }
        }

        @Override
        public void setBackward(int resultCode, String extras) {
            // The extras string is not used; only the close-all bit matters.
            if ((resultCode & RESULT_CLOSE_ALL) > 0) {
                BrowserActivity.this.setResult(resultCode);
                BrowserActivity.this.finish();
            }
        }

        @Override
        public void invokeJSMethod(String jsLine) {
            if (!TextUtils.isEmpty(jsLine)) {
                // Runs script in the current page as a javascript: URL, so "foo()" is loaded as
                // "javascript:foo()".
                mWebView.loadUrl(String.format("javascript:%s", jsLine));
            }
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mRefreshButton.startAnimate();
            if (PresentationClient.isInitialized()) {
                PresentationClient.getInstance().webPageLoaded(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mRefreshButton.stopAnimate();
            if (PresentationClient.isInitialized()) {
                PresentationClient.getInstance().webPageOpened(url);
            }

            // After a retry from the error panel the view is still hidden from onReceivedError.
            // The first finished page shows it and clears the flag, and for that page the title is
            // not refreshed.
            if (mReload) {
                mWebView.setVisibility(View.VISIBLE);
                mReload = false;
            }else if(mRefreshPageTitleEnabled){
                String pageTitle = view.getTitle();
                if(!TextUtils.isEmpty(pageTitle)){
                    mTitleView.setText(pageTitle);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The view is hidden and cleared so the broken page does not show behind the panel.
            // mReload is reset so that a later onPageFinished leaves the view hidden.
            mWebView.setVisibility(View.GONE);
            mWebError.setVisibility(View.VISIBLE);
            mWebView.clearView();
            mError = true;
            mReload = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            mWebView.setVisibility(View.GONE);
            mWebError.setVisibility(View.VISIBLE);
            mWebView.clearView();
            mError = true;
            mReload = false;
            // Cancelling stops the load rather than going on with the certificate error.
            handler.cancel();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Runs before the new URL loads, so the bridges match the next page's host.
            setBridges(url);
            // false lets the web view load the link itself; loading it here as well loaded it twice
            return false;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int progress) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            TLog.d("WebConsole", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            // Returning true marks the message as handled once it has been logged.
            return true;
        }

        // With refresh on, only non-empty titles are taken. Otherwise the page title is used only
        // when the intent gave none, and then even an empty one is set.
        public void onReceivedTitle(WebView view, String title) {
            if (mRefreshPageTitleEnabled) {
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setText(title);
                }
            }else if (TextUtils.isEmpty(mTitle)) {
                mTitleView.setText(title);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout that holds the web view is inflated.
        WebViewProxy.disable(this, getApplicationInfo().className);
        super.onCreate(savedInstanceState);
        if( getIntent() != null ){
            mIsQuickBackDisabled = getIntent().getBooleanExtra(EXTRA_DISABLE_QUICK_BACK, false);
            mRefreshPageTitleEnabled = getIntent().getBooleanExtra(EXTRA_ENABLE_REFRESH_PAGE_TITLE, false);
        }
        try {
            // If inflation fails the activity finishes before anything else is set up. The
            // receiver is then never registered, and the try/catch in onDestroy absorbs the failed
            // unregister.
            setContentView(SkinManager.getInst().inflate(this, R.layout.scr_browser));
        } catch (Throwable t) {
            TLog.printStackTrace(t);
            finish();
            return;
        }

        mBar = findViewById(R.id.bar);
        mTitleView = (TextView) findViewById(R.id.title);

        ImageView back = (ImageView) findViewById(com.daltedex.battery.R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(com.daltedex.battery.R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.this.finish();
            }
        });

        mRefreshButton = (RefreshButton) findViewById(R.id.refresh);
        mRefreshButton.setIcon(TouchPalTypeface.ICON1_V6, "b", DimentionUtil.getTextSize(R.dimen.funcbar_icon_text_size));
        mRefreshButton.setIconColorRes(R.color.funcbar_button_color);
        // Draws the refresh button in a software layer.
        turnOffHardware(mRefreshButton);

        initExtraTargetUrl();

        // Read after the URL is resolved and before the web view exists, so the bar shows this
        // title until the page reports one.
        mTitle = getIntent().getStringExtra(EXTRA_TARGET_FORWARD_TITLE);
        mTitleView.setText(mTitle);
        if(getIntent().getBooleanExtra(EXTRA_IS_FROM_NOTIFICATION, false)){
            StatRecorder.recordVoipData("voip_buy_notification_click", System.currentTimeMillis());
        }
        mFrom = getIntent().getStringExtra(FROM_NEW_GUIDE);

        mWebView = (DialerBaseWebView) findViewById(R.id.browser);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        StartupStuff.initUserAgent(mWebView.getSettings());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setAppCacheEnabled(true);

        // The app cache uses a private app directory. LOAD_NO_CACHE still fetches every resource
        // from the network.
        String localAppCachePath = getApplicationContext().getDir("timeline_cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(localAppCachePath);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);

        // Appended after initUserAgent has set the base string, so the marker always ends the user
        // agent.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " Proxy/cootekservice");

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Consuming long presses, and turning off long-click and haptics, stops the web view's own
        // long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);

        // Both bridge objects must exist before setBridges, because it adds them to the view.
        mJSHandler = new PresentationJSHandler(this, mWebView, false);
        mGeneralBridge = new GeneralBridge(this, mController);
        // Bridges are matched to the first URL before it loads, since the web view takes a change
        // only from the next page it loads.
        setBridges(mTargetUrl);
        mWebView.loadUrl(mTargetUrl);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are passed on as an ACTION_VIEW intent for another app to handle.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                BrowserActivity.this.startActivity(intent);
            }
        });

        mRefreshButton.setOnRefreshStartListener(new RefreshButton.IOnRefreshStartListener() {
            @Override
            public void onRereshStart() {
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                    mTargetUrl = mWebView.getUrl();
                    if (mTargetUrl != null) {
                        mWebView.loadUrl(mTargetUrl);
                    }
                }
            }
        });
        mRefreshButton.click();

        // The first listener retries: it hides the panel, reattaches the bridges and reloads
        // mTargetUrl, then sets mReload so that onPageFinished shows the view again. The second
        // listener opens the system settings.
        mWebError = new WebErrorWidget(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebError.setVisibility(View.GONE);
                if (mTargetUrl != null) {
                    setBridges(mTargetUrl);
                    mWebView.loadUrl(mTargetUrl);
                }
                mError = false;
                mReload = true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // Settings are opened only when some activity resolves the intent.
                if (IntentUtil.hasActivityResolver(intent)) {
                    BrowserActivity.this.startActivity(intent);
                }
            }
        }, true);
        mWebError.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.web_frame)).addView(mWebError);
        // Registered last, so an early return from onCreate leaves it unregistered.
        registerGeneralReceiver();
    }

    private void registerGeneralReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the app's own broadcast; SDK 34+ wants the flag
            registerReceiver(generalReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(generalReceiver, intentFilter);
        }
    }

    /**
     * The bridges answer only pages of the app's own hosts (its web and API servers and the share
     * page's); the web view takes a change from the next page it loads.
     */
    private void setBridges(String url) {
        String host = url == null ? null : Uri.parse(url).getAuthority();
        ServicePrefManager service = ServicePrefManager.getInst();
        if (host != null && (host.equals(Uri.parse(service.getWebBase()).getAuthority())
                || host.equals(service.getApiDomain()) || host.equals(Uri.parse(ShareUtil.SHARE_PAGE_URL).getAuthority()))) {
            mWebView.addJavascriptInterface(mJSHandler, "DialerJavaScriptHandler");
            mWebView.addJavascriptInterface(mGeneralBridge, "generalBridge");
        } else {
            mWebView.removeJavascriptInterface("DialerJavaScriptHandler");
            mWebView.removeJavascriptInterface("generalBridge");
        }
    }

    private void initExtraTargetUrl() {
        // With no extra, the page falls back to the market entrance and records the network type.
        // A relative value such as "pay/x" becomes getWebBase() + "pay/x", with no slash added.
        // "https" URLs also pass the "http" prefix check.
        mTargetUrl = getIntent().getStringExtra(EXTRA_TARGET_FORWARD_URL);
        if (mTargetUrl == null) {
                mTargetUrl = ServicePrefManager.getInst().getWebMarketEntrance();
                StatRecorder.recordVoipData("voip_pkg_info_network_type", NetworkUtil.getNetworkType().toString());
        }else{
            if (!mTargetUrl.startsWith("http")) {
                //url is forward values
                mTargetUrl = ServicePrefManager.getInst().getWebBase() + mTargetUrl;
            }
        }
        mStatisticTargetUrl = mTargetUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a page that closes all closes the pages under it too
        if (requestCode == REQUEST_FORWARD && (resultCode & RESULT_CLOSE_ALL) > 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(generalReceiver);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        // Cleared here as well, so a flag set for this page does not trigger a reload in the next
        // one.
        PrefUtil.setKey("marketing_activities_web_refresh_flag", false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mWebView != null) {
            // Other code sets this flag to ask for a refresh. With a validated invitation code
            // only the page function redClickRequest runs; otherwise the whole page reloads. The
            // flag is then cleared, so each request is handled once.
            if (PrefUtil.getKeyBoolean("marketing_activities_web_refresh_flag", false)){
                if (PrefUtil.getKeyBoolean("invitation_code_validated", false)) {
                    mWebView.loadUrl("javascript:redClickRequest()");
                }else {
                    mWebView.reload();
                }
                PrefUtil.setKey("marketing_activities_web_refresh_flag", false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Records a statistic only when the target is one of two configured URLs, along with
        // whether its load failed.
        if (ModelManager.getContext().getString(R.string.authority_contact_webview_url).equals(mTargetUrl)) {
            StatRecorder.record("path_contact_or_callog_zero", "contact_web_show", mError);
        } else if (ModelManager.getContext().getString(R.string.authority_calllog_webview_url).equals(mTargetUrl)) {
            StatRecorder.record("path_contact_or_callog_zero", "callog_web_show", mError);
        }
        super.onBackPressed();
    }

    private void turnOffHardware(View v) {
        // Used for the refresh button, which is drawn in software.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
