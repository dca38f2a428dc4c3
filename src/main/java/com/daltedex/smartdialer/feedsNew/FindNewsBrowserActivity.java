/*
 * Sets up the bar and a JavaScript-enabled web view, records the ad-click source when flagged,
 * then loads the URL. After every finished page, the title may be copied to the bar and the back
 * button's visibility is recomputed. Both the bar's back button and the system back step through
 * the page history before leaving.
 */
package com.daltedex.smartdialer.feedsNew;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.zenvafen.matrix_battery.R;

/**
 * The news browser: the page of EXTRA_URL_STRING, with the page's title in the bar when
 * EXTRA_SHOW_TITLE; back goes back a page, or closes the browser on its first page when
 * EXTRA_SHOW_BACK_ON_MAIN_PAGE. A visit from an ad is recorded with where it came from.
 */
public class FindNewsBrowserActivity extends TPBaseActivity {
    public static final String EXTRA_URL_STRING = "EXTRA_URL_STRING";
    public static final String EXTRA_SHOW_TITLE = "EXTRA_SHOW_TITLE";
    public static final String EXTRA_SHOW_BACK_ON_MAIN_PAGE = "EXTRA_SHOW_BACK_ON_MAIN_PAGE";
    public static final String EXTRA_FROM_DAVINCI_CLICK = "extra_from_davinci_click";
    public static final String EXTRA_FROM = "from";

    private WebView mWebView;
    private View mBack;
    private boolean mBackOnMainPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_find_news_browser);
        // Both flags default to true when the extras are absent.
        final boolean showTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true);
        mBackOnMainPage = getIntent().getBooleanExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE, true);
        final FuncBarSecondaryView funcBar = (FuncBarSecondaryView) findViewById(R.id.find_news_browser_funcbar);
        mBack = funcBar.findViewById(R.id.funcbar_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that the bar button also goes back a page first.
                onBackPressed();
            }
        });
        mWebView = (WebView) findViewById(R.id.find_news_browser_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (showTitle && view.getTitle() != null) {
                    funcBar.setTitleString(view.getTitle());
                }
                updateBack();
            }
        });
        // Recorded only when the click flag is set; the source is null if EXTRA_FROM is absent.
        if (getIntent().getBooleanExtra(EXTRA_FROM_DAVINCI_CLICK, false)) {
            StatRecorder.record("path_feeds_browser", "from", getIntent().getStringExtra(EXTRA_FROM));
        }
        String url = getIntent().getStringExtra(EXTRA_URL_STRING);
        // A missing URL loads nothing.
        if (url != null) {
            mWebView.loadUrl(url);
        }
        // Called once here before any page finishes, while canGoBack is false, so at this point
        // the button shows only if mBackOnMainPage is set.
        updateBack();
    }

    private void updateBack() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        mBack.setVisibility(mBackOnMainPage || mWebView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity only when no page history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
