/*
 * Creates and registers a WeChat API object at construction, then routes WeChat's callback intents
 * to a handler and sends share requests. Both shareUrl variants end in send. send picks an image
 * message or a web-page message, adds a scaled thumbnail when a picture exists, and tags the
 * request with a transaction from WXShareCallbackManager.
 */
package com.daltedex.smartdialer.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvafen.matrix_battery.wxapi.WXShareCallbackManager;

/**
 * The app's link to WeChat: hands WeChat's answers to a handler and sends shares.
 */
public class WXApiHelpler {
    /**
     * The id WeChat registered for this app; the placeholder stands until the app is registered.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final int THUMB_SIZE = 150;

    private final IWXAPI mApi;

    public WXApiHelpler(Context context) {
        // false turns off the SDK's signature check; registerApp then makes the app known to
        // WeChat before any send.
        mApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        mApi.registerApp(APP_ID);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mApi.handleIntent(intent, handler);
    }

    /**
     * @param target   the WeChat scene, SendMessageToWX.Req.WXSceneSession or WXSceneTimeline
     * @param raw      true shares the picture itself, false the page with the picture as its thumb
     * @param filename the picture's file, or null
     */
    public boolean shareUrl(String url, String title, String des, int target, boolean raw, String filename) {
        // A missing or undecodable file leaves bitmap null, so a web-page share without a
        // thumbnail is sent.
        Bitmap bitmap = filename == null ? null : BitmapFactory.decodeFile(filename);
        return send(url, title, des, bitmap, target, raw);
    }

    /**
     * The page with the picture as its thumb, to the timeline or to a friend.
     *
     * @param tag names the share in the log
     */
    public boolean shareUrl(String url, String title, String des, Bitmap bitmap, boolean timeline, String tag) {
        // Always sends a web-page message; timeline picks the timeline scene, and false picks a
        // friend's chat.
        return send(url, title, des, bitmap, timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, false);
    }

    private boolean send(String url, String title, String des, Bitmap bitmap, int target, boolean raw) {
        // raw yields an image message only when a bitmap exists; otherwise the page URL is sent.
        WXMediaMessage message = new WXMediaMessage(raw && bitmap != null
                ? new WXImageObject(bitmap) : new WXWebpageObject(url));
        message.title = title;
        message.description = des;
        if (bitmap != null) {
            // Always 150 by 150, so a non-square picture is stretched to fit.
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix records the kind of share inside the transaction id.
        req.transaction = WXShareCallbackManager.getInstance().generateTransaction(raw ? "img" : "webpage");
        req.message = message;
        req.scene = target;
        // The result tells whether the SDK handed the request over, not whether the user completed
        // the share.
        return mApi.sendReq(req);
    }
}
