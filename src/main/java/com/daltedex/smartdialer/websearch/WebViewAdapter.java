/*
 * Keeps the WebView given at construction and forwards each loadUrl call to it unchanged.
 */
package com.daltedex.smartdialer.websearch;

import android.webkit.WebView;

/**
 * The web view that a page's script bridge answers through.
 */
public class WebViewAdapter {
    private final WebView mWebView;

    public WebViewAdapter(WebView webView) {
        mWebView = webView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
