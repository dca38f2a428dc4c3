/*
 * Tests the in-app browser opened by IntentUtil.viewLinkInOurWebPage, reading results through
 * Robolectric's shadow web view. Relative links are joined to the configured web base, and the
 * title comes from the caller or else from the page. JavaScript bridges exist only on the app's
 * own host. The refresh, error and close-all paths are driven by calling the web view's clients
 * directly. setUp installs a service configuration whose web_server is the host in BASE, so URLs
 * under BASE count as the app's own pages.
 */
package com.daltedex.smartdialer.assist;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.voip.GeneralBridge;
import com.daltedex.smartdialer.voip.ServiceFile;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.zenvafen.matrix_battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The web host and port from the web_server line below, followed by the path that relative
     * URLs are joined to.
     */
    private static final String BASE = "http://127.0.0.1:7002/m/1/smartdialerpro/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointTheWebBaseAtTheTestHost() throws Exception {
        ServiceFile.use("#ver.2\napi_server=127.0.0.1:7001\napi_host=127.0.0.1:7001\nweb_server=127.0.0.1:7002\n"
                + "pstn_server=pstn.test\nvoip_module=1\n");
    }

    private BrowserActivity open(String url, String title) {
        Intent intent = IntentUtil.viewLinkInOurWebPage(url, title, false, false, false);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(BrowserActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.browser));
    }

    @Test
    public void relativeUrlLoadsAgainstTheWebBaseWithTheGivenTitle() {
        BrowserActivity activity = open("help.html", "帮助");

        // help.html has no scheme, so it is loaded under BASE.
        assertEquals(BASE + "help.html", web(activity).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // the page's own title does not replace the given one
        web(activity).getWebChromeClient().onReceivedTitle((WebView) activity.findViewById(R.id.browser), "Page");
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noUrlOpensTheMarketPageTitledByThePage() {
        BrowserActivity activity = open(null, null);

        // With no url the market entrance page loads, and with no title given the page's own title
        // is shown.
        assertEquals(ServicePrefManager.getInst().getWebMarketEntrance(), web(activity).getLastLoadedUrl());
        web(activity).getWebChromeClient().onReceivedTitle((WebView) activity.findViewById(R.id.browser), "会员");
        assertEquals("会员", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aLinkLoadsOnce() {
        BrowserActivity activity = open("http://127.0.0.1:7002/a.html", "A");
        WebView view = activity.findViewById(R.id.browser);

        // getLastLoadedUrl records only loadUrl calls, so the unchanged a.html proves the client
        // returned false without loading b.html itself.
        boolean handled = web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:7002/b.html");

        // the web view goes on to load the link itself; the app does not load it again
        assertFalse(handled);
        assertEquals("http://127.0.0.1:7002/a.html", web(activity).getLastLoadedUrl());
    }

    @Test
    public void theBridgesAnswerOnlyTheAppsOwnPages() {
        BrowserActivity activity = open("a.html", "A");
        WebView view = activity.findViewById(R.id.browser);
        assertNotNull(web(activity).getJavascriptInterface(GeneralBridge.JS_HANDLER_NAME));

        // Moving to another host removes both bridges, and moving back under BASE adds the general
        // one again. A page opened on another host never gets it at all.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "http://news.example/story.html");
        assertNull(web(activity).getJavascriptInterface(GeneralBridge.JS_HANDLER_NAME));
        assertNull(web(activity).getJavascriptInterface("DialerJavaScriptHandler"));
        web(activity).getWebViewClient().shouldOverrideUrlLoading(view, BASE + "b.html");
        assertNotNull(web(activity).getJavascriptInterface(GeneralBridge.JS_HANDLER_NAME));

        assertNull(web(open("http://news.example/story.html", "News")).getJavascriptInterface(GeneralBridge.JS_HANDLER_NAME));
    }

    @Test
    public void refreshBroadcastReloadsTheShownPage() {
        BrowserActivity activity = open("a.html", "A");
        WebView view = activity.findViewById(R.id.browser);
        // pushEntryToHistory makes b.html the current entry, so the reload can be told apart from
        // the first load of a.html.
        web(activity).pushEntryToHistory(BASE + "b.html");

        app.sendBroadcast(new Intent(BrowserActivity.ACTION_REFRESH));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // reload can be seen.
        shadowOf(app.getMainLooper()).idle();

        assertEquals(BASE + "b.html", web(activity).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void anErrorShowsTheErrorWidgetWhoseRetryReloads() {
        BrowserActivity activity = open("a.html", "A");
        WebView view = activity.findViewById(R.id.browser);
        // Changes the last loaded URL, so the later check proves the retry loaded the failed URL
        // again.
        view.loadUrl("javascript:void(0)");

        // The error hides the web view and shows the error widget with its retry button.
        web(activity).getWebViewClient().onReceivedError(view, -2, "host lookup", BASE + "a.html");
        View retry = activity.findViewById(R.id.web_error_retry);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(retry.isShown());

        retry.performClick();
        // Retry hides the widget and reloads the failed URL, but the web view stays hidden until
        // onPageFinished.
        assertFalse(retry.isShown());
        assertEquals(BASE + "a.html", web(activity).getLastLoadedUrl());
        // the page shows again once it has loaded
        web(activity).getWebViewClient().onPageFinished(view, BASE + "a.html");
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void aPageClosingAllClosesThePagesUnderIt() {
        BrowserActivity parent = open("a.html", "A");
        GeneralBridge bridge = (GeneralBridge) web(parent).getJavascriptInterface(GeneralBridge.JS_HANDLER_NAME);
        // pushWeb opens the next page as a child activity started for result, so the child's
        // result code reaches this parent.
        bridge.pushWeb("b.html", "B");
        Intent child = shadowOf(parent).getNextStartedActivityForResult().intent;

        // RESULT_CLOSE_ALL from the child finishes the parent too, so a close-all unwinds the
        // whole stack of pages.
        shadowOf(parent).receiveResult(child, BrowserActivity.RESULT_CLOSE_ALL, null);

        assertTrue(parent.isFinishing());
    }
}
