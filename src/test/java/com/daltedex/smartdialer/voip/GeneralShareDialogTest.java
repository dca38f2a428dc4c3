/*
 * Opens the share dialog inside a tab activity with seven keys and checks that a click on each
 * cell starts the matching share. The cells produce a WeChat request for friends or timeline, a QQ
 * or QZone intent started for a result, a chooser that wraps the Weibo text, an SMS composer, or a
 * clipboard copy. Each target gets the page URL with its own share= suffix. The helpers drain the
 * intents Robolectric recorded, so the clicks must come in the order the assertions read them.
 * After all seven, the listener has counted seven clicks and the dialog is still showing.
 */
package com.daltedex.smartdialer.voip;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralShareDialogTest {
    private static final String PAGE = "http://share.example/p";
    private final Application app = RuntimeEnvironment.getApplication();
    private int mClicks;

    /**
     * Pops started intents off the application's queue until it finds one whose action, or whose
     * component's package, equals the argument. Skipped intents are consumed for good, and an
     * empty queue fails the test. Matching on the package as well lets one helper find both
     * action-based intents and explicit intents sent to a package.
     */
    private Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component compares its package as null, which no action string
            // equals, so such an intent can only match by its action.
            if (action.equals(intent.getAction()) || action.equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /**
     * Rebuilds the SDK request from the extras of the next intent sent to WeChat's package. It
     * checks the scene and the title given to the dialog, then returns the web page URL, so the
     * caller only has to check the share= suffix.
     */
    private String wechatUrl(int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(nextStarted("com.tencent.mm").getExtras());
        assertEquals(scene, req.scene);
        assertEquals("标题", req.message.title);
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    /**
     * Consumes activities started for a result until it reaches the one with the given request
     * code, and returns its data URI. It expects the click just before to have started such an
     * activity.
     */
    private Uri qq(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode != requestCode);
        return started.intent.getData();
    }

    @Test
    public void eachCellSharesAsItsKeySays() {
        Activity activity = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        // The arguments are the key array, the dialog title, the share title 标题, the content 内容,
        // the page, a tag, an image URL and a destination. The listener's onClick counts clicks
        // and its onCancel does nothing.
        new GeneralShareDialog(activity, new String[]{"wechat", "timeline", "qq", "qzone", "weibo", "sms", "clipboard"},
                "分享到", "标题", "内容", PAGE, "test", "http://share.example/i.png", "dest",
                new GeneralShareDialog.IClickOutListener() {
                    @Override
                    public void onClick() {
                        mClicks++;
                    }

                    @Override
                    public void onCancel() {
                    }
                }).showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The grid has one child per key in the array, here 7.
        assertEquals(7, ((android.view.ViewGroup) dialog.findViewById(R.id.fix_grid_layout)).getChildCount());

        dialog.findViewById(R.id.share_wechat).performClick();
        assertEquals(PAGE + "?share=friends", wechatUrl(SendMessageToWX.Req.WXSceneSession));
        dialog.findViewById(R.id.share_timeline).performClick();
        assertEquals(PAGE + "?share=timeline", wechatUrl(SendMessageToWX.Req.WXSceneTimeline));

        dialog.findViewById(R.id.share_qq).performClick();
        // The QQ friend share is expected under request code 10103 with path /to_fri, and the
        // QZone share under 10104 with path /to_qzone. The friend share carries the tagged page
        // and the image URL as query parameters.
        Uri qq = qq(activity, 10103);
        assertEquals("/to_fri", qq.getPath());
        assertEquals(PAGE + "?share=qq", qq.getQueryParameter("url"));
        assertEquals("http://share.example/i.png", qq.getQueryParameter("image_url"));
        dialog.findViewById(R.id.share_qzone).performClick();
        assertEquals("/to_qzone", qq(activity, 10104).getPath());

        dialog.findViewById(R.id.share_weibo).performClick();
        // Weibo goes through a chooser, so its text is read from the intent wrapped in
        // EXTRA_INTENT. Weibo and SMS join title, content and tagged URL with newlines, while the
        // clipboard holds only the tagged URL.
        Intent weibo = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题\n内容\n" + PAGE + "?share=weibo", weibo.getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.share_sms).performClick();
        assertEquals("标题\n内容\n" + PAGE + "?share=sms", nextStarted(Intent.ACTION_SENDTO).getStringExtra("sms_body"));

        dialog.findViewById(R.id.share_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE + "?share=clipboard", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // All seven clicks reached the listener, and sharing does not close the dialog.
        assertEquals(7, mClicks);
        assertTrue(dialog.isShowing());
    }
}
