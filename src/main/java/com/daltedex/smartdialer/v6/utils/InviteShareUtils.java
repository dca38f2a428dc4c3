/*
 * Shares an invite and reports the outcome only for the WeChat ways. For share_wechat or
 * share_timeline it registers a WeChat share callback under the "webpage" key, then sends the page
 * through WXApiHelpler; a success or failure from WeChat is forwarded to the IShareCallback with
 * the packageId. Every other packageId opens the system chooser with plain text, and the callback
 * is never called on that path. Both paths need the bean's shareContent to be non-null.
 */
package com.daltedex.smartdialer.v6.utils;

import android.app.Activity;
import android.content.Intent;

import com.daltedex.smartdialer.share.IShareCallback;
import com.daltedex.smartdialer.v6.signInPackage.model.resultbean.InviteTypeBean;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenvafen.matrix_battery.wxapi.WXShareCallback;
import com.zenvafen.matrix_battery.wxapi.WXShareCallbackManager;

/**
 * Shares an invite the way its bean names: to a WeChat friend or the timeline through WeChat,
 * whose answer reaches the callback; any other way through the system's share sheet.
 */
public class InviteShareUtils {
    public static final String SHARE_WECHAT = "share_wechat";
    public static final String SHARE_TIMELINE = "share_timeline";

    public static void doShareInvite(Activity activity, InviteTypeBean bean, final IShareCallback callback) {
        // Captured by the WeChat callback so its answer says which way was used.
        final String packageId = bean.getPackageId();
        InviteTypeBean.ShareContent content = bean.getShareContent();
        if (SHARE_WECHAT.equals(packageId) || SHARE_TIMELINE.equals(packageId)) {
            // Registered before shareUrl so WeChat's answer finds it when it comes back.
            WXShareCallbackManager.getInstance().registerCallback("webpage", new WXShareCallback() {
                @Override
                public void onShareFail(int errorCode, String message) {
                    // WeChat's error code and message are dropped; the callback only gets the
                    // packageId and an empty string.
                    callback.onShareFail(packageId, "");
                }

                @Override
                public void onShareSucceed() {
                    callback.onShareSucceed(packageId, "");
                }
            });
            // share_wechat goes to a chat session; share_timeline, the only other value on this
            // path, goes to the timeline.
            new WXApiHelpler(activity).shareUrl(content.targetUrl, content.title, content.content,
                    SHARE_WECHAT.equals(packageId) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, false, null);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, content.title);
            // Text and link are joined by one space, since plain-text targets get a single text
            // extra.
            send.putExtra(Intent.EXTRA_TEXT, content.content + " " + content.targetUrl);
            activity.startActivity(Intent.createChooser(send, bean.getName()));
        }
    }
}
