/*
 * A screen holding one WebView that loads the URL from its intent, optionally with the user's auth
 * token added as a query parameter. Back is handled inside the page first.
 */
package com.daltedex.smartdialer.touchlife;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

/**
 * A web page screen: loads EXTRA_URL_STRING, with the signed-in user's auth token appended when
 * EXTRA_NEED_TOKEN is set. Back goes back in the page's history first.
 */
public class TouchLifePageActivity extends TPBaseActivity {
    public static final String EXTRA_URL_STRING = "EXTRA_URL_STRING";
    public static final String EXTRA_NEED_TOKEN = "EXTRA_NEED_TOKEN";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(EXTRA_URL_STRING);
        String token = WebSearchLocalAssistant.getAuthToken();
        if (url != null && getIntent().getBooleanExtra(EXTRA_NEED_TOKEN, false) && !TextUtils.isEmpty(token)) {
            // appendQueryParameter encodes the token and keeps the URL's existing query
            // parameters.
            url = Uri.parse(url).buildUpon().appendQueryParameter("auth_token", token).build().toString();
        }
        // Without a URL extra the screen stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the screen closes only when no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
