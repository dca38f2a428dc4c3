/*
 * Exposes the current skin id and the in-app-guide flag to the page's JavaScript, and records the
 * download the page reports so the app can ask about it.
 */
package com.daltedex.smartdialer.attached;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

/**
 * The skin store page's link to the app (JavaScript object "skinListInfo"): it tells the page
 * the current skin and whether the user came from the in-app guide, and keeps the skin the page
 * is downloading.
 */
public class SkinInfoHandler {
    /**
     * Set from Java; the page reads it through isInAppGuide.
     */
    public boolean isInAppGuideHere;
    /** The package of the skin being downloaded, or null. */
    public String mCurrentPackageName;
    private String mDownloadingItemName;
    private String mCurrentIdentifier;

    public SkinInfoHandler(Activity activity, String currentIdentifier) {
        mCurrentIdentifier = currentIdentifier;
    }

    /**
     * Later getCurrentSkin calls from the page return the new id.
     */
    public void setCurrentIdentifier(String identifier) {
        mCurrentIdentifier = identifier;
    }

    @JavascriptInterface
    public String getCurrentSkin() {
        return mCurrentIdentifier;
    }

    @JavascriptInterface
    public boolean isInAppGuide() {
        return isInAppGuideHere;
    }

    /**
     * The page reports a download it started (an empty package: the download ended).
     */
    @JavascriptInterface
    public void setDownloadingItem(String packageName, String name) {
        // An empty or null package clears both fields whatever name came with it: ("", "x") leaves
        // hasDownloadingItem false and the name null.
        mCurrentPackageName = TextUtils.isEmpty(packageName) ? null : packageName;
        mDownloadingItemName = mCurrentPackageName == null ? null : name;
    }

    public boolean hasDownloadingItem() {
        return mCurrentPackageName != null;
    }

    public String getDownloadingItemName() {
        return mDownloadingItemName;
    }
}
