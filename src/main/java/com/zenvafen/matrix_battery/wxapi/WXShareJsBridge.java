/*
 * Process-wide bridge between WebView JavaScript and WeChat sharing. The share methods forward to
 * a single WXApiHelpler built from ModelManager's context. setJsCallback saves a WebView adapter
 * and a JavaScript function name and installs the listener that WXEntryActivity calls with each
 * share result. That listener then runs the function with true or false. Only one JavaScript
 * callback is active at a time.
 */
package com.zenvafen.matrix_battery.wxapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.websearch.WebViewAdapter;
import com.daltedex.smartdialer.wechat.WXApiHelpler;

/**
 * 微信分享接口，java侧接口
 */
public class WXShareJsBridge {

    WXApiHelpler apiHelper;

    /**
     * The instance is created when the class loads, so ModelManager.getContext() must already work
     * by then.
     */
    private static WXShareJsBridge INSTANCE = new WXShareJsBridge();

    /**
     * This stays null until setJsCallback runs, and WXEntryActivity checks for null before calling
     * it.
     */
    private ShareResultListener listener;

    private WebViewAdapter webViewAdapter;

    private String jsCallbackName;

    private WXShareJsBridge() {
        apiHelper = new WXApiHelpler(ModelManager.getContext());
    }

    /*
     * @return the INSTANCE
     */
    public static WXShareJsBridge getInstance() {
        return INSTANCE;
    }

    /**
     * 分享url到微信
     *
     * @param url      URL
     * @param title    标题
     * @param des      内容描述
     * @param target   分享方式
     * @param raw      是否是原始数据
     * @param filename 文件名称
     */
    public void shareUrl(String url, String title, String des, int target, boolean raw, String filename) {
        apiHelper.shareUrl(url, title, des, target, raw, filename);
    }

    /**
     * 直接通过bitmap分享图片
     *
     * @param url      地址
     * @param title    标题
     * @param des      描述
     * @param bitmap   要分享的图片
     * @param raw      是否是原始数据
     * @param filename 文件名称
     */
    public void shareUrlWithBitmap(String url, String title, String des, Bitmap bitmap, boolean raw, String filename) {
        apiHelper.shareUrl(url, title, des, bitmap, raw, filename);
    }

    /*
     * @return the listener
     */
    public ShareResultListener getListener() {
        return listener;
    }

    /**
     * Each call replaces the adapter, the function name and the listener. The listener reads the
     * bridge's fields when a result arrives, not the arguments captured at this call.
     */
    public void setJsCallback(WebViewAdapter adapter, final String callbackName) {
        this.webViewAdapter = adapter;
        this.jsCallbackName = callbackName;
        listener = new ShareResultListener() {

            @Override
            public void onResult(boolean result) {
                // Nothing happens without an adapter or with an empty name. For example, the name
                // "onShare" with a success loads "javascript:onShare(true)".
                if (webViewAdapter != null && !TextUtils.isEmpty(jsCallbackName)) {
                    if (result) {
                        webViewAdapter.loadUrl("javascript:" + jsCallbackName + "(true)");
                    } else {
                        webViewAdapter.loadUrl("javascript:" + jsCallbackName + "(false)");
                    }
                }

            }
        };
    }


    interface ShareResultListener {
        void onResult(boolean result);

    }

}
