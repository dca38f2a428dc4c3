/*
 * Built with the activity and web view that show an in-app message page, plus whether the page
 * came from a presentation.
 */
package com.daltedex.smartdialer.inappmessage;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The JS object ("DialerJavaScriptHandler") of the in-app message pages shown in a web view.
 */
public class PresentationJSHandler {

    public PresentationJSHandler(Activity activity, WebView webView, boolean fromPresentation) {
    }
}
