package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;

import java.util.ArrayList;

/**
 * Stand-in for the QQ open SDK's entry (not served by any registry). handleResultData(data,
 * listener) reads the result that the QQ app hands back: extra "result" is "complete", "error"
 * (with "error_code" and "error_message") or, when missing, a cancel.
 * shareToQQ / shareToQzone hand a share to the QQ app (package com.tencent.mobileqq) as the SDK
 * does, as an mqqapi:// request started for the result codes 10103 (QQ) and 10104 (QZone), which
 * comes back to onActivityResult and handleResultData(data, listener).
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The listener is never called here, so nothing reaches the app until handleResultData,
        // while the QQ SDK checks the parameters first and reports a bad share to this listener at
        // once.
        share(activity, "to_fri", params, params.getString(QQShare.SHARE_TO_QQ_IMAGE_URL), Constants.REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL);
        share(activity, "to_qzone", params, images == null || images.isEmpty() ? null : images.get(0), Constants.REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, String target, Bundle params, String image, int requestCode) {
        Uri.Builder uri = new Uri.Builder().scheme("mqqapi").authority("share").path(target)
                .appendQueryParameter("src_type", "app")
                .appendQueryParameter("share_id", mAppId)
                .appendQueryParameter("file_type", "news")
                .appendQueryParameter("title", params.getString(QQShare.SHARE_TO_QQ_TITLE))
                .appendQueryParameter("description", params.getString(QQShare.SHARE_TO_QQ_SUMMARY))
                .appendQueryParameter("url", params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))
                .appendQueryParameter("cflag", String.valueOf(params.getInt(QQShare.SHARE_TO_QQ_EXT_INT)));
        if (image != null) {
            uri.appendQueryParameter("image_url", image);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(QQ_PACKAGE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        String result = data == null ? null : data.getStringExtra("result");
        if ("complete".equals(result)) {
            listener.onComplete(data.getStringExtra("response"));
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_message")));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
