/*
 * Exercises the skin picker screen. open and openTab keep the ActivityController so the After
 * method can wind the activity down. Before and After reset the SkinManager singleton, so a skin
 * picked in one test never colours the next. Local-tab tests tap list rows through pick, then
 * check the stored "skin" preference, the colours SkinManager resolves and what back does. Web-tab
 * tests read the URL the web view last loaded, and reach the private share view and skin info
 * handler by reflection.
 */
package com.daltedex.smartdialer.assist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.attached.SkinInfoHandler;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.tools.DialerBaseWebView;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinSelectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so closeTheScreen can finish the lifecycle; it stays null in a test that never opened
     * the screen.
     */
    private ActivityController<SkinSelector> mController;

    @Before
    public void startWithTheDefaultSkin() {
        // SkinManager.getInst returns an object that outlives each activity, so every test starts
        // from the default skin.
        SkinManager.getInst().setSkinToDefault();
    }

    @After
    public void closeTheScreen() {
        if (mController != null) {
            // Walks the rest of the lifecycle in the order a resumed activity expects: pause,
            // stop, destroy.
            mController.pause().stop().destroy();
        }
        // Resetting again after the screen is destroyed keeps a dark skin picked here from
        // reaching later tests.
        SkinManager.getInst().setSkinToDefault();
    }

    private SkinSelector open(Intent intent) {
        mController = Robolectric.buildActivity(SkinSelector.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    private SkinSelector openTab(int tab) {
        // START_TAB picks which tab the screen opens on.
        return open(new Intent(app, SkinSelector.class).putExtra(SkinSelector.START_TAB, tab));
    }

    /** Taps the list row of the skin with that name. */
    private static void pick(SkinSelector activity, String name) {
        ListView list = activity.findViewById(R.id.skin_local_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so a click
            // reaches only a listener set on the row itself, never the list's item-click listener.
            TextView row = (TextView) adapter.getView(i, null, list);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        // Fails with the name that matched no row, instead of passing silently.
        throw new AssertionError("no skin " + name);
    }

    @Test
    public void pickingTheDarkSkinStoresItAndChangesTheSkinColours() {
        SkinSelector activity = openTab(SkinSelector.TAB_LOCAL_SKIN);
        ListView list = activity.findViewById(R.id.skin_local_list);
        assertTrue(list.isShown());
        // The local list holds exactly two rows, the two that the tests pick by name.
        assertEquals(2, list.getAdapter().getCount());
        // Before any pick, SkinManager hands back the app's own resource colour.
        int lightText = SkinManager.getInst().getColor(R.color.phonepad_main_textcolor_normal);
        assertEquals(app.getResources().getColor(R.color.phonepad_main_textcolor_normal), lightText);

        pick(activity, "经典酷黑");

        // Picking the row stores SkinManager.DARK_SKIN under the "skin" preference key.
        assertEquals(SkinManager.DARK_SKIN, PrefUtil.getKeyString("skin", null));
        assertEquals(app.getResources().getColor(R.color.skin_dark_phonepad_main_textcolor_normal),
                SkinManager.getInst().getColor(R.color.phonepad_main_textcolor_normal));
        // Guards against the dark and light resources having one value, which would let the check
        // above pass with no change at all.
        assertNotEquals(lightText, SkinManager.getInst().getColor(R.color.phonepad_main_textcolor_normal));
        // a colour the dark skin does not replace stays the app's own
        assertEquals(app.getResources().getColor(R.color.gesture_color), SkinManager.getInst().getColor(R.color.gesture_color));
    }

    @Test
    public void backAfterAChangeRestartsTheStartupScreenWithOk() {
        SkinSelector activity = openTab(SkinSelector.TAB_LOCAL_SKIN);
        pick(activity, "经典酷黑");

        // Uses the title bar's back button; after a change it must start TPDTabActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, set RESULT_OK and finish.
        activity.findViewById(R.id.funcbar_back).performClick();

        Intent startup = shadowOf(activity).getNextStartedActivity();
        assertEquals(TPDTabActivity.class.getName(), startup.getComponent().getClassName());
        assertTrue((startup.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutAChangeJustCloses() {
        SkinSelector activity = openTab(SkinSelector.TAB_LOCAL_SKIN);
        // The screen starts on the default skin, so picking the default row counts as no change.
        pick(activity, "默认");

        // The system back path: with no change nothing starts and the result stays
        // RESULT_CANCELED.
        activity.onBackPressed();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h140dp")
    public void showGuideScrollsToTheDarkSkin() {
        // the screen is too short for the whole list, so the guide must scroll to the skin
        SkinSelector activity = open(new Intent(app, SkinSelector.class)
                .putExtra(SkinSelector.START_TAB, SkinSelector.TAB_LOCAL_SKIN).putExtra(SkinSelector.SHOW_GUIDE, true));
        // Advances the main looper's clock by a second, so scroll work posted with or without a
        // delay has run before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = activity.findViewById(R.id.skin_local_list);

        // After the guide's scroll the list starts at position 1, so its first attached child is
        // the named row.
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals("经典酷黑", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void startTabOneShowsTheWebStore() {
        SkinSelector activity = openTab(SkinSelector.TAB_WEB_SKIN);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_skin_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.skin_local_list).getVisibility());
        assertTrue(activity.findViewById(R.id.subtitle_web_skin).isSelected());
        String url = shadowOf((DialerBaseWebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The store URL is the skin_web_url_general string followed by a "?brand=" query.
        assertTrue(url, url.startsWith(activity.getString(R.string.skin_web_url_general) + "?brand="));
    }

    @Test
    public void theStoreAndSharePagesWithTheirBridgesLoadOverHttps() {
        SkinSelector activity = openTab(SkinSelector.TAB_WEB_SKIN);
        String store = shadowOf((DialerBaseWebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(store, store.startsWith("https://"));

        activity.findViewById(R.id.share).performClick();
        // The share web view is read from the private field mShareWebView, so renaming that field
        // breaks this test.
        String share = shadowOf((DialerBaseWebView) ReflectionHelpers.getField(activity, "mShareWebView")).getLastLoadedUrl();
        assertTrue(share, share.startsWith("https://"));
    }

    @Test
    public void theStoresBridgeAnswersOnlyTheStoresOwnPages() {
        SkinSelector activity = openTab(SkinSelector.TAB_WEB_SKIN);
        DialerBaseWebView store = activity.findViewById(R.id.web_view);

        // Calling the client's URL hook directly stands for navigation. A foreign page removes the
        // skinListInfo bridge, and the store's own URL brings it back, so the order of the two
        // calls matters.
        shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "https://news.example/story.html");
        assertNull(shadowOf(store).getJavascriptInterface("skinListInfo"));
        shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, activity.getString(R.string.skin_web_url_general));
        assertNotNull(shadowOf(store).getJavascriptInterface("skinListInfo"));
    }

    @Test
    public void theTabTitlesSwitchBetweenLocalAndWeb() {
        SkinSelector activity = openTab(SkinSelector.TAB_LOCAL_SKIN);
        assertFalse(activity.findViewById(R.id.web_skin_list).isShown());

        activity.findViewById(R.id.subtitle_web_skin).performClick();
        assertTrue(activity.findViewById(R.id.web_skin_list).isShown());
        assertFalse(activity.findViewById(R.id.skin_local_list).isShown());

        activity.findViewById(R.id.subtitle_local_skin).performClick();
        assertTrue(activity.findViewById(R.id.skin_local_list).isShown());
        assertFalse(activity.findViewById(R.id.web_skin_list).isShown());
    }

    @Test
    public void theStorePageLearnsOfTheInAppGuide() {
        // Only the "in_app_message" extra is set, with no START_TAB; the handler must still report
        // the in-app guide.
        SkinSelector activity = open(new Intent(app, SkinSelector.class).putExtra("in_app_message", true));

        SkinInfoHandler handler = ReflectionHelpers.getField(activity, "mSkinInfoHandler");
        assertTrue(handler.isInAppGuide());
    }
}
