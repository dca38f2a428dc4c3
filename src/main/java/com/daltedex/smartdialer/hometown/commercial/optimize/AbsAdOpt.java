/*
 * Base for ad-placement rules. The setters fill in the ad model and the per-platform switch keys
 * and return this, so they can be chained before execute. isOn reads a switch from PrefUtil and
 * treats a missing key as off.
 */
package com.daltedex.smartdialer.hometown.commercial.optimize;

import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * A rule that decides, from the app's ad switches, whether an ad should be given a place by
 * force: each ad platform has its switch key (Baidu, Davinci, Tencent).
 */
public abstract class AbsAdOpt {
    protected Object mAdModel;
    protected String mBaiduKey;
    protected String mDavinciKey;
    protected String mTencentKey;

    public AbsAdOpt setAdModel(Object adModel) {
        mAdModel = adModel;
        return this;
    }

    public AbsAdOpt setBaiduKey(String key) {
        mBaiduKey = key;
        return this;
    }

    public AbsAdOpt setDancinciKey(String key) {
        mDavinciKey = key;
        return this;
    }

    public AbsAdOpt setTencentKey(String key) {
        mTencentKey = key;
        return this;
    }

    /**
     * Whether the switch of the key is on (off when there is no key).
     */
    protected static boolean isOn(String key) {
        // A preference that was never set counts as false.
        return key != null && PrefUtil.getKeyBoolean(key, false);
    }

    /**
     * Applies the rule; true when the ad was given its place.
     */
    public abstract boolean execute(Object param);
}
