/*
 * Feeds WeChat answers into WXEntryActivity and WXPayEntryActivity the way the WeChat SDK delivers
 * them, and checks where each result goes. A share answer whose transaction came from
 * WXShareCallbackManager reaches the registered callback, the JS bridge's page, a toast and a
 * broadcast. A contact-share transaction is ignored. A pay answer reaches the WeixinPay listener.
 * The callback manager and WeixinPay are shared instances, so tests unregister the callbacks and
 * clear the listener they set. results collects what the callbacks report, in order.
 */
package com.zenvafen.matrix_battery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.daltedex.smartdialer.pay.weixinpay.IWeixinPayListener;
import com.daltedex.smartdialer.pay.weixinpay.WeixinPay;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.daltedex.smartdialer.websearch.WebViewAdapter;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenvafen.matrix_battery.wxapi.WXEntryActivity;
import com.zenvafen.matrix_battery.wxapi.WXPayEntryActivity;
import com.zenvafen.matrix_battery.wxapi.WXShareCallback;
import com.zenvafen.matrix_battery.wxapi.WXShareCallbackManager;
import com.zenvafen.matrix_battery.wxapi.WXShareJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    /**
     * Sends the answer to the screen as WeChat does, through the SDK's own message channel.
     */
    private <T extends Activity> T answer(Class<T> screen, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The screen started by the SDK is taken from Robolectric's queue and given the token
        // again under wx_token_key. The screen is then built from that intent and taken through
        // its setup.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", args.token);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * ERR_OK counts as success. ERR_USER_CANCEL shows in results as fail -2.
     */
    private static SendMessageToWX.Resp share(int errCode, String transaction) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = transaction;
        return resp;
    }

    /**
     * Appends ok, or fail plus the code, to results, so one string such as [ok, fail -2] checks
     * both order and count.
     */
    private WXShareCallback recorder() {
        return new WXShareCallback() {
            @Override
            public void onShareFail(int errorCode, String message) {
                results.add("fail " + errorCode);
            }

            @Override
            public void onShareSucceed() {
                results.add("ok");
            }
        };
    }

    @Test
    public void shareResultReachesTheCallbackTheBroadcastAndThePage() {
        WXShareCallbackManager manager = WXShareCallbackManager.getInstance();
        assertTrue(manager.registerCallback("invite", recorder()));
        WebView page = new WebView(app);
        // The bridge calls the page's onShared with true or false, which shows as the last URL the
        // WebView loaded.
        WXShareJsBridge.getInstance().setJsCallback(new WebViewAdapter(page), "onShared");

        // The transaction is generated for the tag invite, which is how the entry screen finds the
        // callback registered under that tag.
        WXEntryActivity activity = answer(WXEntryActivity.class, share(BaseResp.ErrCode.ERR_OK, manager.generateTransaction("invite")));

        assertEquals("[ok]", results.toString());
        assertEquals("javascript:onShared(true)", shadowOf(page).getLastLoadedUrl());
        assertEquals(app.getString(R.string.share_weixin_success), ShadowToast.getTextOfLatestToast());
        // The newest broadcast is the share result, with action_weixin_share and the success
        // extra. The screen finishes itself after handling the answer.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("action_weixin_share", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("extra_weixin_share_success", false));
        assertTrue(activity.isFinishing());

        // A cancel answer gives fail -2 to the same callback, false to the page and the fail
        // toast. The callback stays registered until it is unregistered here for later tests.
        answer(WXEntryActivity.class, share(BaseResp.ErrCode.ERR_USER_CANCEL, manager.generateTransaction("invite")));
        assertEquals("[ok, fail -2]", results.toString());
        assertEquals("javascript:onShared(false)", shadowOf(page).getLastLoadedUrl());
        assertEquals(app.getString(R.string.share_weixin_fail), ShadowToast.getTextOfLatestToast());
        manager.unregisterCallback("invite");
    }

    @Test
    public void registryKeepsCallbacksByTag() {
        WXShareCallbackManager manager = WXShareCallbackManager.getInstance();
        // An empty tag or a null callback is refused with false.
        assertFalse(manager.registerCallback("", recorder()));
        assertFalse(manager.registerCallback("tag", null));
        manager.registerCallback("tag", recorder());
        String transaction = manager.generateTransaction("tag");
        assertTrue(transaction.startsWith("tag"));
        // Only the fail for the known transaction is recorded. The unknown transaction is ignored,
        // and after unregistering, success for the old transaction reaches nothing, so results
        // holds just fail -3.
        manager.handleShareFail(transaction, -3, "sent failed");
        manager.handleShareSuccess("unknown");
        assertTrue(manager.unregisterCallback("tag"));
        manager.handleShareSuccess(transaction);
        assertEquals("[fail -3]", results.toString());
    }

    @Test
    public void contactShareAnswersAreLeftAlone() {
        // A transaction starting with share_contact is handled apart: it sends no share broadcast
        // and shows no toast.
        answer(WXEntryActivity.class, share(BaseResp.ErrCode.ERR_OK, "share_contact1"));
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            assertFalse("action_weixin_share".equals(broadcast.getAction()));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultGoesToThePayListener() {
        WeixinPay.getInstance(app).setListener(new IWeixinPayListener() {
            @Override
            public void onFinished(String errCode) {
                results.add(errCode);
            }
        });
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The pay screen passes the code to the listener as a string and shows the cancel toast.
        // The listener is cleared afterwards because WeixinPay is a shared instance.
        WXPayEntryActivity activity = answer(WXPayEntryActivity.class, resp);

        assertEquals("[-2]", results.toString());
        assertEquals(app.getString(R.string.weixinpay_err_user_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        WeixinPay.getInstance(app).setListener(null);
    }

    @Test
    public void shareGoesToWeChatUnderAGeneratedTransaction() {
        // shareUrl returns true here when it hands the request to WeChat. The intent carries the
        // page URL in the SDK's extras and a transaction generated with the prefix webpage.
        assertTrue(new WXApiHelpler(app).shareUrl("http://example.invalid/p", "title", "des", SendMessageToWX.Req.WXSceneSession, false, null));
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("http://example.invalid/p", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertTrue(toWeChat.getStringExtra("_wxapi_basereq_transaction").startsWith("webpage"));
    }
}
