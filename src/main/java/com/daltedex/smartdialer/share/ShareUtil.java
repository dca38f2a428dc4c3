package com.daltedex.smartdialer.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.PackageUtil;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Shares a page (title, text, link) to a channel: WeChat chat or timeline through the WeChat SDK,
 * QQ and QZone as a plain send to their app. Whatever can't go straight to its app goes to the
 * system's share chooser.
 */
public class ShareUtil {
    /** The app's share page, opened in the in-app browser. */
    public static final String SHARE_PAGE_URL = "http://cdn.dialer.example/web/external/dec2/index.html";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    private final Activity mActivity;
    private final String mUrl;
    private String mTitle;
    private String mContent;

    public ShareUtil(Activity activity, String title, String content, String url, String imgUrl, String from,
                     String shareDest) {
        mActivity = activity;
        mTitle = title;
        mContent = content;
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Shares to the channel ("wechat", "timeline", "qq", "qzone"; any other goes to the chooser).
     *
     * @param imagePath a picture file for WeChat, or null
     * @param raw       true sends the picture itself to WeChat instead of the page
     */
    public void doShare(String channel, String imagePath, boolean raw) {
        if ("wechat".equals(channel) || "timeline".equals(channel)) {
            int scene = "wechat".equals(channel) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            if (!new WXApiHelpler(mActivity).shareUrl(mUrl, mTitle, mContent, scene, raw, imagePath)) {
                shareBySystem(WECHAT_PACKAGE);
            }
        } else if ("qq".equals(channel)) {
            shareBySystem(QQ_PACKAGE);
        } else if ("qzone".equals(channel)) {
            shareBySystem(QZONE_PACKAGE);
        } else {
            shareBySystem(null);
        }
    }

    /**
     * Sends title, text and link to the app of that package when it is installed, else to the
     * chooser.
     */
    private void shareBySystem(String packageName) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{mTitle, mContent, mUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (packageName != null && PackageUtil.isPackageInstalled(packageName)) {
            send.setPackage(packageName);
            try {
                mActivity.startActivity(send);
                return;
            } catch (ActivityNotFoundException e) {
                send.setPackage(null);
            }
        }
        mActivity.startActivity(Intent.createChooser(send, mTitle));
    }

    /**
     * Opens the app's share page in the in-app browser.
     */
    public static void launchSharePage(Context context, String from) {
        context.startActivity(IntentUtil.viewLinkInOurWebPage(SHARE_PAGE_URL + "?from=" + from, null, false, false, true));
    }
}
