/*
 * Lazily created, process-wide singleton that holds one pay-result listener.
 */
package com.daltedex.smartdialer.pay.weixinpay;

import android.content.Context;

/**
 * Holds the listener that the WeChat pay result goes to.
 */
public class WeixinPay {
    private static WeixinPay sInstance;

    /**
     * Only one listener at a time: setting a new one replaces the old one.
     */
    private IWeixinPayListener mListener;

    /**
     * The Context argument is not used. The lock guards creation, so callers always share one
     * instance.
     */
    public static synchronized WeixinPay getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeixinPay();
        }
        return sInstance;
    }

    public IWeixinPayListener getListener() {
        return mListener;
    }

    public void setListener(IWeixinPayListener listener) {
        mListener = listener;
    }
}
