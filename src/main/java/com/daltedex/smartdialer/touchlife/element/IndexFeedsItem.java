/*
 * Describes one feeds entry whose type is fixed at construction, while its title, style and ad are
 * set later. A single ad field serves both ad types. The type-specific getters return it only when
 * the item's type matches.
 */
package com.daltedex.smartdialer.touchlife.element;

import com.daltedex.ads.platform.AD;

/**
 * One item of the feeds: a link (type 1) or a network's ad, Baidu (2) or GDT (3), with its title
 * and display style (small, large, multi, multinotxt, single, banner).
 */
public class IndexFeedsItem {
    public static final int TYPE_LINK = 1;
    public static final int TYPE_BAIDU = 2;
    public static final int TYPE_GDT = 3;

    /**
     * Final, so an item can't change type after it is built, which the ad getters rely on.
     */
    private final int mType;
    private String mLink;
    private String mTitle;
    private String mStyle;
    private AD mAd;

    public IndexFeedsItem(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public String getLink() {
        return mLink;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getStyle() {
        return mStyle;
    }

    public void setStyle(String style) {
        mStyle = style;
    }

    /**
     * The network's ad of a Baidu or GDT item.
     */
    public void setAdItem(AD ad) {
        mAd = ad;
    }

    public AD getBaiduAdItem() {
        // Example: an item of TYPE_GDT returns null here even after setAdItem.
        return mType == TYPE_BAIDU ? mAd : null;
    }

    public AD getGdtAdItem() {
        return mType == TYPE_GDT ? mAd : null;
    }
}
