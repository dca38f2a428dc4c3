/*
 * Tests the JavaScript bridge that a BrowserActivity page gets under the name generalBridge,
 * calling its methods directly as page script would. Setup opens a page through
 * IntentUtil.viewLinkInOurWebPage and takes the bridge from the WebView's shadow, so each test
 * talks to the bridge of a live activity. The checks cover the app environment JSON, opening and
 * closing pages, dialogs requested off the main thread, and which screens a page may start.
 */
package com.daltedex.smartdialer.voip;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.pay.withdraw.WithdrawActivity;
import com.daltedex.smartdialer.tools.AppUpdateActivity;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.widget.TDialog;
import com.zenvafen.matrix_battery.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BrowserActivity mActivity;
    private GeneralBridge mBridge;

    @Before
    public void openAPage() throws Exception {
        ServiceFile.use(null);
        Intent intent = IntentUtil.viewLinkInOurWebPage("page.html", "Page", false, false, false);
        mActivity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        mBridge = (GeneralBridge) shadowOf(webView()).getJavascriptInterface("generalBridge");
    }

    private WebView webView() {
        return mActivity.findViewById(R.id.browser);
    }

    @Test
    public void appEnvDescribesTheApp() throws Exception {
        JSONObject env = new JSONObject(mBridge.getAppEnv());

        assertEquals(6661, env.getInt("version"));
        assertEquals("en-US", env.getString("locale"));
        assertEquals("/dynamic/", env.getString("apiDomain"));
        // channelcode is checked only for presence, since the test fixes no value for it.
        assertTrue(env.has("channelcode"));
    }

    @Test
    public void pushWebOpensTheUrlInANewBrowser() {
        // pushWeb takes a JSON string and starts a new BrowserActivity for result with
        // REQUEST_FORWARD, passing url and title through the forward extras.
        mBridge.pushWeb("{\"url\":\"next.html\",\"title\":\"Next\"}");

        ShadowActivity.IntentForResult next = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("next.html", next.intent.getStringExtra(BrowserActivity.EXTRA_TARGET_FORWARD_URL));
        assertEquals("Next", next.intent.getStringExtra(BrowserActivity.EXTRA_TARGET_FORWARD_TITLE));
        assertEquals(BrowserActivity.REQUEST_FORWARD, next.requestCode);
    }

    @Test
    public void popWebClosesThePageOnlyWithTheCloseAllFlag() {
        // resetPopWebFlag clears the flag set just before, so this popWeb must leave the page
        // open. Only a flag still set to RESULT_CLOSE_ALL makes popWeb finish the activity with
        // that result code.
        mBridge.setPopWebFlag(BrowserActivity.RESULT_CLOSE_ALL);
        mBridge.resetPopWebFlag();
        mBridge.popWeb("");
        assertFalse(mActivity.isFinishing());

        mBridge.setPopWebFlag(BrowserActivity.RESULT_CLOSE_ALL);
        mBridge.popWeb("");
        assertTrue(mActivity.isFinishing());
        assertEquals(BrowserActivity.RESULT_CLOSE_ALL, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void dialogAskedFromTheBridgeThreadCallsBackIntoThePage() throws Exception {
        // The bridge method is called from a separate thread, as page script calls it. The dialog
        // is looked up only after join and an idle of the main looper, which runs work the bridge
        // posted there.
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mBridge.showDialog("{\"title\":\"充值\",\"message\":\"确认充值？\",\"positive_only\":false,"
                        + "\"positive_text\":\"好\",\"positive_cb\":\"onOk()\",\"negative_text\":\"不\"}");
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(app.getMainLooper()).idle();

        TDialog dialog = (TDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positiveBtn).performClick();

        // The positive callback runs by loading it as a javascript: url in the page's WebView, and
        // the same click dismisses the dialog.
        assertEquals("javascript:onOk()", shadowOf(webView()).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendIntentStartsOnlyAScreenPagesMayStart() {
        // A page may not start WithdrawActivity, so nothing starts. AppUpdateActivity is allowed
        // and receives the JSON's from field as a string extra.
        mBridge.sendIntent("{\"className\":\"" + WithdrawActivity.class.getName() + "\",\"from\":\"web\"}");
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        mBridge.sendIntent("{\"className\":\"" + AppUpdateActivity.class.getName() + "\",\"from\":\"web\"}");

        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("web", started.getStringExtra("from"));
    }
}
