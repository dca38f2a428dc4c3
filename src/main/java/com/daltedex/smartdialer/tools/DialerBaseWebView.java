/*
 * A WebView subclass that adds no behavior of its own, so the app's pages share one type in code
 * and layouts.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, used for its in-app pages.
 */
public class DialerBaseWebView extends WebView {

    public DialerBaseWebView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor when the view is declared in XML.
     */
    public DialerBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
