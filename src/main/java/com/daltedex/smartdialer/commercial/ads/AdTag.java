/*
 * Sets the ad label text by platform id: 100 and 101 get their own networks' labels, and any other
 * id gets the generic label. A view that is not a TextView is left unchanged.
 */
package com.daltedex.smartdialer.commercial.ads;

import android.view.View;
import android.widget.TextView;

/**
 * The label on an ad that says it is one, and whose network it comes from.
 */
public class AdTag {
    private final View mView;

    public AdTag(View view) {
        mView = view;
    }

    /**
     * @param platform 100 Baidu, 101 GDT, else the app's own ad server
     */
    public void setPlatform(int platform) {
        if (mView instanceof TextView) {
            ((TextView) mView).setText(platform == 100 ? "百度广告" : platform == 101 ? "广点通广告" : "广告");
        }
    }
}
