/*
 * Checks the call log's news entry button, which is only shown inside a configured time window,
 * against a local ApiServer that Device.pointHost puts behind the app's API domain. window writes
 * that window into the "feeds_dialer_config" preference. The single test first moves the window
 * around the current hour, then shows the holder on a TPDTabActivity. It follows the button's
 * clicks through the one-time guide dialog, and finally opens FindNewsListActivity with the first
 * intent to check the server's news items and the page each one opens.
 */
package com.daltedex.smartdialer.feeds;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.feeds.view.FindNewsCalllogButtonHolder;
import com.daltedex.smartdialer.feedsNew.FindNewsBrowserActivity;
import com.daltedex.smartdialer.touchlife.activity.FindNewsListActivity;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stub.device.Device;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class FindNewsCalllogButtonTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, reached through the app's API domain, so the news list's
        // fetch is answered locally.
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's setUp can start its own.
        server.stop();
    }

    /**
     * Writes lenient JSON with single quotes and unquoted keys; window(9, 10), for example, gives
     * begin '9:00', end '10:00', displayBegin '9点' and displayEnd '10点'.
     */
    private static void window(int fromHour, int toHour) {
        PrefUtil.setKey("feeds_dialer_config", "{calllogEnterConfig:{begin:'" + fromHour + ":00',end:'" + toHour
                + ":00',displayBegin:'" + fromHour + "点',displayEnd:'" + toHour + "点'}}");
    }

    private Intent next() {
        // Pops intents started anywhere in the application, one per call in start order, and
        // returns null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void buttonShowsInItsHoursAndOpensTheNewsWithTheGuideOnce() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // A window that begins an hour from now excludes the current hour, while one that begins
        // at the current hour includes it.
        window(hour + 1, hour + 2);
        assertFalse(FindNewsCalllogButtonHolder.shouldShow());
        window(hour, hour + 1);
        assertTrue(FindNewsCalllogButtonHolder.shouldShow());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A real activity is built because the holder needs one through setActivity before it is
        // clicked.
        TPDTabActivity activity = Robolectric.buildActivity(TPDTabActivity.class, launcher).setup().get();
        TextView view = new TextView(activity);
        FindNewsCalllogButtonHolder holder = new FindNewsCalllogButtonHolder(view);
        holder.setActivity(activity);
        holder.setVisibility(View.VISIBLE);
        // Making the holder visible sets the button text to "s".
        assertEquals("s", view.getText().toString());

        view.performClick();
        Intent first = next();
        assertEquals(FindNewsListActivity.class.getName(), first.getComponent().getClassName());
        // The first click asks the list to show its board.
        assertTrue(first.getBooleanExtra(FindNewsCalllogButtonHolder.EXTRA_SHOW_BOARD, false));

        FindNewsCalllogButtonHolder.showGuide(activity);
        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide message names the window's start, the current hour followed by 点, taken from
        // displayBegin.
        assertTrue(((TextView) guide.findViewById(com.daltedex.battery.R.id.msg)).getText().toString().contains(hour + "点"));
        TextView ok = (TextView) guide.findViewById(R.id.positiveBtn);
        assertEquals(app.getString(R.string.redpacket_dlg_btn_left_text), ok.getText().toString());
        ok.performClick();
        assertFalse(guide.isShowing());
        view.performClick();
        // After the guide is confirmed, a click no longer asks for the board; the default of true
        // makes a missing extra fail.
        assertFalse(next().getBooleanExtra(FindNewsCalllogButtonHolder.EXTRA_SHOW_BOARD, true));

        // the news list: the board the first time, the server's news, each opening its page
        FindNewsListActivity list = Robolectric.buildActivity(FindNewsListActivity.class, first).setup().get();
        ListView news = (ListView) list.findViewById(R.id.find_news_list);
        // Polls until the server's three news items have reached the adapter.
        waitFor(() -> news.getAdapter().getCount() == 3);
        // The list opened with the first intent's board extra shows the board.
        assertTrue(list.findViewById(R.id.find_news_board).isShown());
        assertEquals(3, news.getAdapter().getCount());
        shadowOf(news).performItemClick(0);
        Intent page = next();
        assertEquals(FindNewsBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The first item opens FindNewsBrowserActivity on a URL ending in /m/news/1.html.
        assertTrue(page.getStringExtra(FindNewsBrowserActivity.EXTRA_URL_STRING).endsWith("/m/news/1.html"));
    }
}
