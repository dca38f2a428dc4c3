package com.daltedex.ads.platform;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for one native ad of the ad networks' SDKs (see {@link AdNetwork}): what the app shows
 * of it, and the click and exposure that the SDK reports to its network, counted here.
 */
public class AD {
    private final String mTitle;
    private final String mDesc;
    private final List<String> mImageUrls;
    private final int mWidth;
    private final int mHeight;
    private final String mLandingUrl;
    private int mClicks;
    private int mExposures;

    AD(String title, String desc, List<String> imageUrls, int width, int height, String landingUrl) {
        mTitle = title;
        mDesc = desc;
        mImageUrls = Collections.unmodifiableList(imageUrls);
        mWidth = width;
        mHeight = height;
        mLandingUrl = landingUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * The main picture.
     */
    public String getImageUrl() {
        return mImageUrls.get(0);
    }

    /**
     * The three pictures of a three-picture ad; one picture otherwise.
     */
    public List<String> getMultiPicUrls() {
        return mImageUrls;
    }

    public int getMainPicWidth() {
        return mWidth;
    }

    public int getMainPicHeight() {
        return mHeight;
    }

    /**
     * Reports the click and opens the ad's landing page, as the SDK does.
     */
    public void onClicked(View view) {
        mClicks++;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLandingUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
    }

    /**
     * Reports that the ad was shown on the view.
     */
    public void onExposed(View view) {
        mExposures++;
    }

    public int getClickCount() {
        return mClicks;
    }

    public int getExposureCount() {
        return mExposures;
    }
}
