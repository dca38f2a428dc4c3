/*
 * Displays a cached ad page from local storage and opens its landing page on demand. show stores
 * the landing URL, taken from the argument or looked up by the same path, before loading the file,
 * so view_detail has a URL only after show. A failed main-frame load hides the view and notifies
 * the callback set through setWebViewHiddenCallBack.
 */
package com.daltedex.smartdialer.commercial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.smartdialer.feedsNew.FindNewsBrowserActivity;

/**
 * Shows a cached ad page of the app's own ad server; "view detail" opens the ad's landing page in
 * the news browser. A page that fails to load hides the view and tells the hidden callback.
 */
public class WebCommercialView extends WebView {

    public interface IWebViewHiddenCallBack {
        void onWebViewHidden();
    }

    /** Set for the red-packet dialog: its landing pages are opened as the feeds ads' are. */
    public boolean mIsRedpacketAd;
    private IWebViewHiddenCallBack mHiddenCallBack;
    private String mClickUrl;

    public WebCommercialView(Context context) {
        this(context, null);
    }

    public WebCommercialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures hide the view; a failed sub-resource leaves it shown.
                if (request.isForMainFrame()) {
                    setVisibility(View.GONE);
                    if (mHiddenCallBack != null) {
                        mHiddenCallBack.onWebViewHidden();
                    }
                }
            }
        });
    }

    public void setWebViewHiddenCallBack(IWebViewHiddenCallBack callBack) {
        mHiddenCallBack = callBack;
    }

    /**
     * Loads the page at the local path.
     *
     * @param clickUrl the landing page; null takes the one the cached ad came with
     */
    public void show(String path, String clickUrl) {
        // The lookup needs the exact absolute path and a slot cached in this process; otherwise
        // mClickUrl stays null.
        mClickUrl = clickUrl != null ? clickUrl : CommercialDataManagerImpl.getInst().getLocalAdsClickUrl(path);
        // File access is turned on because the page and its picture are loaded through file URLs.
        getSettings().setAllowFileAccess(true);
        loadUrl("file://" + path);
    }

    /**
     * Opens the ad's landing page; does nothing when it has none.
     */
    public void view_detail() {
        if (mClickUrl == null) {
            return;
        }
        Intent intent = new Intent(getContext(), FindNewsBrowserActivity.class);
        intent.putExtra(FindNewsBrowserActivity.EXTRA_URL_STRING, mClickUrl);
        intent.putExtra(FindNewsBrowserActivity.EXTRA_FROM_DAVINCI_CLICK, true);
        // Because the click flag is set, the browser records this value as the source of the
        // visit.
        intent.putExtra(FindNewsBrowserActivity.EXTRA_FROM, mIsRedpacketAd ? "from_feeds_ad" : "from_commercial");
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
