/*
 * Runs ShareInfo.voipShare against a local API server, with the app's API domain pointed at it and
 * an invite code saved in prefs. Share templates go into prefs as JSON arrays. The tests check
 * four things: [invite_code] is replaced, WeChat pieces are taken in turn, the dialog cell sends
 * the code, and SMS and QZone shares use a short URL from the server. That short URL is cached in
 * prefs under the long URL. Robolectric records every started activity, so next() and qzoneShare()
 * skip what is not a share, and waitFor covers shares that wait on a network reply.
 */
package com.daltedex.smartdialer.voip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ShareInfoTest {
    /**
     * Saved as voip_invite_code in setUp. Each [invite_code] in the templates, and the inviteCode
     * query parameter, is expected to become AB12.
     */
    private static final String CODE = "AB12";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Resolves the domain ServicePrefManager holds to the local server, so requests the app
        // sends there reach it.
        stub.device.Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        PrefUtil.setKey("voip_invite_code", CODE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The next screen started in WeChat, or the next SMS composer.
     */
    private Intent next() {
        // Intents that match neither case are dropped from the queue. An empty queue fails the
        // test, so a caller whose share starts after a network reply must wait first.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_SENDTO.equals(intent.getAction())
                    || intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        throw new AssertionError("nothing shared");
    }

    /**
     * The QZone share started for its result, or null when none is yet.
     */
    private static ShadowActivity.IntentForResult qzoneShare(Activity activity) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 10104);
        return started;
    }

    /**
     * The share request the WeChat SDK hands to the WeChat app.
     */
    private SendMessageToWX.Req wechat(Intent intent) {
        // Asserts the explicit target the SDK uses before reading the request back from the
        // extras.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", intent.getComponent().getClassName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }

    private static String url(SendMessageToWX.Req req) {
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    @Test
    public void wechatPiecesRotateAndCarryTheInviteCode() throws Exception {
        // Sets two WeChat pieces: w1 is a web page with a photo, w2 is text only. Three shares in
        // a row give w1, w2, w1 or w2, w1, w2, depending on where the saved cursor starts. The
        // loop records which piece came by looking at the target class.
        PrefUtil.setKey("voip_share_weixin", "[{\"id\":\"w1\",\"url\":\"http://share.example/a?c=[invite_code]\","
                + "\"title\":\"来[invite_code]\",\"content\":\"码[invite_code]\",\"hasphoto\":true},"
                + "{\"id\":\"w2\",\"content\":\"文字[invite_code]\",\"hasphoto\":false}]");
        String[] pieces = new String[3];
        for (int i = 0; i < 3; i++) {
            ShareInfo.voipShare(app, "v1", ShareInfo.WEIXIN_INVITE);
            Intent intent = next();
            // The text-only piece goes to WeChat's ShareImgUI as plain text, not through the SDK
            // request.
            if ("com.tencent.mm.ui.tools.ShareImgUI".equals(intent.getComponent().getClassName())) {
                pieces[i] = "w2";
                assertEquals("text/plain", intent.getType());
                assertEquals("文字AB12", intent.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                pieces[i] = "w1";
                SendMessageToWX.Req req = wechat(intent);
                assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
                assertEquals("来AB12", req.message.title);
                assertEquals("码AB12", req.message.description);
                // The URL keeps its own query, c=AB12, then gets &versionCode= appended, and ends
                // with &tempId=w1&share=friends, so both the template id and the channel are sent.
                assertTrue(url(req), url(req).startsWith("http://share.example/a?c=AB12&versionCode="));
                assertTrue(url(req), url(req).endsWith("&tempId=w1&share=friends"));
            }
        }
        // the saved cursor moves on one piece a share and wraps
        assertNotEquals(pieces[0], pieces[1]);
        assertEquals(pieces[0], pieces[2]);

        // WEIXIN_SHARE reads voip_share_timeline and sends the timeline scene. Its one piece, t1,
        // gives a URL ending in &tempId=t1&share=timeline.
        PrefUtil.setKey("voip_share_timeline", "[{\"id\":\"t1\",\"url\":\"http://share.example/t?x=1\",\"title\":\"圈[invite_code]\",\"hasphoto\":true}]");
        ShareInfo.voipShare(app, "v1", ShareInfo.WEIXIN_SHARE);
        SendMessageToWX.Req timeline = wechat(next());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("圈AB12", timeline.message.title);
        assertTrue(url(timeline).endsWith("&tempId=t1&share=timeline"));
    }

    @Test
    public void dialogShareSendsTheInviteCode() throws Exception {
        Activity activity = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        // No template is set here. The weixin cell of the shown dialog is expected to put
        // inviteCode=AB12 into the URL, followed by more parameters.
        ShareInfo.voipShare(activity, "v1", ShareInfo.SHARE_DIALOG);
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();

        SendMessageToWX.Req req = wechat(next());
        assertTrue(url(req), url(req).contains("inviteCode=" + CODE + "&"));
        assertTrue(url(req).endsWith("&share=friends"));
    }

    @Test
    public void smsAndQqShareAShortUrlFetchedOnceThenCached() throws Exception {
        PrefUtil.setKey("voip_share_sms", "[{\"id\":\"s1\",\"url\":\"http://share.example/sms\",\"content\":\"来试试 %s\"}]");
        // The given number is expected to end up in the smsto: URI. The %s in the template is
        // filled with the short URL, which comes only after the server answers, hence the wait.
        ShareInfo.voipShare(app, "v1", ShareInfo.SHARE_SMS, "138 0000 0002");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sms = next();
        // The server hands out /s/1 for the first long URL and /s/2 for the next, as the later
        // QZone check shows.
        String shortUrl = "http://" + server.address() + "/s/1";
        assertEquals(Uri.parse("smsto:138 0000 0002"), sms.getData());
        assertEquals("来试试 " + shortUrl, sms.getStringExtra("sms_body"));
        // The cache key is the long URL that composeLongUrl builds from the page, channel sms, the
        // invite code and template id s1, so the test rebuilds it to read the pref.
        String longUrl = ShareInfo.composeLongUrl(app, "http://share.example/sms", "sms", CODE, "s1");
        assertEquals(shortUrl, PrefUtil.getKeyString(longUrl, null));

        // cached: answered at once, the server is not asked again
        ShareInfo.voipShare(app, "v1", ShareInfo.SHARE_SMS, "12345");
        sms = next();
        // This time the URI is a bare smsto:. The body reuses the cached short URL, so the
        // server's count stays at 1.
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("来试试 " + shortUrl, sms.getStringExtra("sms_body"));
        assertEquals(1, server.shortUrlCount());

        Activity activity = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        PrefUtil.setKey("voip_share_qzone", "[{\"id\":\"z1\",\"title\":\"空间分享\",\"content\":\"快来\"}]");
        ShareInfo.voipShare(activity, "v1", ShareInfo.SHARE_QZONE);
        ShadowActivity.IntentForResult[] qzone = new ShadowActivity.IntentForResult[1];
        // The QZone share needs a second short URL. The wait holds until the server has given out
        // two and the share started with request code 10104 is found. The one-slot array lets the
        // lambda hand that result out.
        waitFor(() -> server.shortUrlCount() == 2 && (qzone[0] = qzoneShare(activity)) != null);
        Uri share = qzone[0].intent.getData();
        // Title and description come from the z1 template as written, since neither contains
        // [invite_code].
        assertEquals("mqqapi://share/to_qzone", share.getScheme() + "://" + share.getAuthority() + share.getPath());
        assertEquals("http://" + server.address() + "/s/2", share.getQueryParameter("url"));
        assertEquals("空间分享", share.getQueryParameter("title"));
        assertEquals("快来", share.getQueryParameter("description"));
    }
}
