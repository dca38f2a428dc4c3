/*
 * Holds the share content set by registShare and sends it through the QQ open SDK when shareByQQ
 * is called. registShare must come first, or the fields are null. Each share creates a Tencent
 * instance, builds the SDK's bundle and logs the outcome through a listener. QZone gets the
 * picture as a list, while a QQ friend gets a single picture URL plus the hide flag.
 */
package com.daltedex.smartdialer.voip.c2c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.daltedex.base.tplog.TLog;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a page (title, link, text, picture) to a QQ friend or to QZone through the QQ open SDK;
 * QQ's answer comes back to the activity's onActivityResult (10103 / 10104).
 */
public class QQShareManager {
    private static final String TAG = "QQShareManager";
    /**
     * The id QQ registered for this app; the placeholder stands until the app is registered.
     */
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final int TARGET_QQ = 0;
    public static final int TARGET_QZONE = 1;

    private String mTitle;
    private String mUrl;
    private String mContent;
    private String mImgUrl;

    /**
     * Replaces all four values kept by an earlier call.
     */
    public void registShare(Context context, String title, String url, String content, String imgUrl) {
        mTitle = title;
        mUrl = url;
        mContent = content;
        mImgUrl = imgUrl;
    }

    /**
     * @param target        {@link #TARGET_QQ} or {@link #TARGET_QZONE}
     * @param hideQzoneItem a QQ share hides QQ's "also to QZone" choice
     */
    public void shareByQQ(Activity activity, int target, boolean hideQzoneItem) {
        // Made from the application context for every share rather than kept between calls.
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mContent);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mUrl);
        // Only logs, so the calling screen learns nothing of the outcome from this listener.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                TLog.i(TAG, "share complete");
            }

            @Override
            public void onError(UiError error) {
                TLog.e(TAG, "share error " + error.errorCode + " " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                TLog.i(TAG, "share cancelled");
            }
        };
        // QZone takes a list of pictures; a missing picture leaves the list empty rather than
        // holding null.
        if (target == TARGET_QZONE) {
            ArrayList<String> images = new ArrayList<>();
            if (mImgUrl != null) {
                images.add(mImgUrl);
            }
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(activity, params, listener);
        } else {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mImgUrl);
            // hideQzoneItem only matters in this branch; the QZone branch ignores it.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, hideQzoneItem ? QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE : 0);
            tencent.shareToQQ(activity, params, listener);
        }
    }
}
