/*
 * Builds and sends a share of one page. The title, text and link go either to a platform SDK
 * helper or into a plain-text send intent. link adds the channel as a share query parameter unless
 * the caller keeps the original, and text joins title, text and link for intent-based sends. Every
 * path that can't reach its app ends in shareBySystem, which targets the app's package when it is
 * installed and otherwise falls back to the system chooser.
 */
package com.daltedex.smartdialer.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.PackageUtil;
import com.daltedex.smartdialer.voip.c2c.QQShareManager;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenvafen.matrix_battery.wxapi.WXShareCallback;
import com.zenvafen.matrix_battery.wxapi.WXShareCallbackManager;

import java.util.ArrayList;

/**
 * Shares a page (title, text, link) to a channel: WeChat chat or timeline through the WeChat SDK,
 * QQ and QZone as a plain send to their app (qqShare: through the QQ SDK), Weibo, the clipboard,
 * SMS. Whatever can't go straight to its app goes to the system's share chooser.
 */
public class ShareUtil {
    /** The app's share page, opened in the in-app browser. */
    public static final String SHARE_PAGE_URL = "http://cdn.dialer.example/web/external/dec2/index.html";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity mActivity;
    private final String mUrl;
    /**
     * Title and text can change between shares through the setters; the link is fixed at
     * construction.
     */
    private String mTitle;
    private String mContent;
    private String mFrom;

    public ShareUtil(Activity activity, String title, String content, String url, String imgUrl, String from,
                     String shareDest) {
        mActivity = activity;
        mTitle = title;
        mContent = content;
        mUrl = url;
        mFrom = from;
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
            // When the helper reports it could not share, the page goes to WeChat's package as
            // text instead, with the link unchanged and without the picture.
            if (!new WXApiHelpler(mActivity).shareUrl(mUrl, mTitle, mContent, scene, raw, imagePath)) {
                shareBySystem(WECHAT_PACKAGE);
            }
        } else if ("qq".equals(channel)) {
            shareBySystem(QQ_PACKAGE);
        } else if ("qzone".equals(channel)) {
            shareBySystem(QZONE_PACKAGE);
        } else {
            // Any other channel, including weibo or sms, goes to the chooser with no target
            // package.
            shareBySystem(null);
        }
    }

    /**
     * The link to share: unless keepOrgUrl, it names the way it was shared (share=channel).
     */
    private String link(String channel, boolean keepOrgUrl) {
        // With no link or no channel, the link is passed on as is. Example: channel "qq" appends
        // share=qq, after "?" when the link has no query and after "&" when it has one;
        // Uri.Builder encodes the value.
        if (keepOrgUrl || TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(channel)) {
            return mUrl;
        }
        return Uri.parse(mUrl).buildUpon().appendQueryParameter("share", channel).build().toString();
    }

    /**
     * To a WeChat friend (toFriend) or the WeChat timeline; WeChat's answer reaches the callback as
     * (channel, from). Without WeChat, to the system's share.
     */
    public void timelineShare(boolean toFriend, final String channel, boolean keepOrgUrl, final IShareCallback callback) {
        if (callback != null) {
            // The callback is registered before the share is sent, so WeChat's answer can be
            // routed back. Its package id argument gets the channel, and no cancel is reported
            // from here.
            WXShareCallbackManager.getInstance().registerCallback("webpage", new WXShareCallback() {
                @Override
                public void onShareFail(int errorCode, String message) {
                    callback.onShareFail(channel, mFrom);
                }

                @Override
                public void onShareSucceed() {
                    callback.onShareSucceed(channel, mFrom);
                }
            });
        }
        String link = link(channel, keepOrgUrl);
        int scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (!new WXApiHelpler(mActivity).shareUrl(link, mTitle, mContent, scene, false, null)) {
            // The system fallback uses the same link, with the share parameter.
            shareBySystem(WECHAT_PACKAGE, link);
        }
    }

    /**
     * To a QQ friend (toFriend) or QZone through the QQ SDK; QQ's answer comes back to the
     * activity's onActivityResult.
     */
    public void qqShare(boolean toFriend, String imgUrl, String channel, boolean keepOrgUrl, IShareCallback callback) {
        QQShareManager manager = new QQShareManager();
        // The QQ helper gets the link already tagged with the channel unless keepOrgUrl.
        manager.registShare(mActivity, mTitle, link(channel, keepOrgUrl), mContent, imgUrl);
        manager.shareByQQ(mActivity, toFriend ? QQShareManager.TARGET_QQ : QQShareManager.TARGET_QZONE, false);
    }

    /**
     * To the Weibo app (there is no Weibo SDK here), else to the chooser.
     */
    public void weiboShare(String imgUrl, String channel, boolean keepOrgUrl, IShareCallback callback) {
        shareBySystem(WEIBO_PACKAGE, link(channel, keepOrgUrl));
    }

    /**
     * Puts the link on the clipboard.
     */
    public void clipboardShare(boolean keepOrgUrl) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the title, and its text is the link alone, tagged with channel
        // "clipboard" unless keepOrgUrl.
        clipboard.setPrimaryClip(ClipData.newPlainText(mTitle, link("clipboard", keepOrgUrl)));
        ToastUtil.showMessage(mActivity, "链接已复制");
    }

    /**
     * Opens the SMS composer with the text and the link.
     */
    public void smsShare(boolean keepOrgUrl) {
        // No recipients are filled in. The message body is the title, text and link joined by
        // text, with the link tagged with channel "sms".
        IntentUtil.startIntent(IntentUtil.getSMSIntent(mActivity, new ArrayList<String>(), text(link("sms", keepOrgUrl))), 0);
    }

    private void shareBySystem(String packageName) {
        shareBySystem(packageName, mUrl);
    }

    /**
     * Joins the non-empty parts with newlines, with no leading newline. Example: title "T", empty
     * text and link "L" give "T\nL"; three empty parts give "".
     */
    private String text(String url) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{mTitle, mContent, url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        return text.toString();
    }

    /**
     * Sends title, text and link to the app of that package when it is installed, else to the
     * chooser.
     */
    private void shareBySystem(String packageName, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text(url));
        // A null package, or one that is not installed, goes straight to the chooser.
        if (packageName != null && PackageUtil.isPackageInstalled(packageName)) {
            send.setPackage(packageName);
            try {
                mActivity.startActivity(send);
                return;
            } catch (ActivityNotFoundException e) {
                // If the app is installed but has no activity for a plain-text send, the package
                // is cleared so the chooser lists every app that can take the intent.
                send.setPackage(null);
            }
        }
        // The chooser is titled with the share title. It is used both when there is no target
        // package and after a targeted start fails.
        mActivity.startActivity(Intent.createChooser(send, mTitle));
    }

    /**
     * Opens the app's share page in the in-app browser.
     */
    public static void launchSharePage(Context context, String from) {
        // from becomes the from query parameter of the share page.
        context.startActivity(IntentUtil.viewLinkInOurWebPage(SHARE_PAGE_URL + "?from=" + from, null, false, false, true));
    }
}
