/*
 * Checks the message reminder screen for a signed-in user whose record ApiServer keeps by phone
 * number. Flipping the screen's switches updates that record on the server and the local prefs. On
 * load, the server's ban list sets the reminder switch and decides whether the accept-message
 * container shows. Server updates arrive asynchronously, so each check polls with waitFor before
 * it asserts. setUp redirects both the API domain and the news host to the same server and signs
 * in before any screen opens.
 */
package com.daltedex.smartdialer.settingspage;

import android.app.Application;
import android.view.View;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.widget.TSwitch;
import com.zenvafen.matrix_battery.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SettingsMessageReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        // The news host is redirected as well, so news push changes reach the same server record.
        Device.pointHost(app, "news-api.example", server.address());
        Device.simNumber(app, "+8613800000001");
        // Signed in both in the account and on the screens, so the screen has a user whose record
        // the server can look up by phone.
        AccountUtil.login(app, "test");
        Screens.signIn(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingsMessageReminder open() {
        return Robolectric.buildActivity(SettingsMessageReminder.class).setup().get();
    }

    @Test
    public void switchesReachTheServerAndThePrefs() throws Exception {
        SettingsMessageReminder screen = open();
        // the server's empty ban list is stored
        waitFor(() -> PrefUtil.getKeyBoolean("message_reminder_status", false));
        // Turning the reminder off bans everything: the server's list becomes just banned_all and
        // the pref becomes false.
        screen.findViewById(R.id.message_reminder_switch).performClick();
        waitFor(() -> !PrefUtil.getKeyBoolean("message_reminder_status", true));
        // The record is read again after the wait, so this checks the server's result and not a
        // copy taken before the click.
        assertEquals("[\"banned_all\"]", server.userByPhone("+8613800000001").getJSONArray("banned").toString());
        assertFalse(PrefUtil.getKeyBoolean("message_reminder_status", true));

        screen.findViewById(R.id.news_notification_switch).performClick();
        // The record is fetched once and then polled, so the wait ends only if userByPhone returns
        // the object the server updates.
        JSONObject user = server.userByPhone("+8613800000001");
        waitFor(() -> user.optBoolean("news_push_closed"));
        assertTrue(server.userByPhone("+8613800000001").getBoolean("news_push_closed"));
        // Once both switches are off, the accept-message container is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.accept_message_container).getVisibility());

        screen.findViewById(R.id.message_ring_switch).performClick();
        // Checked without waiting, so the ring pref must be written during the click itself.
        assertFalse(PrefUtil.getKeyBoolean("message_reminder_ring_on", true));
    }

    @Test
    public void theServersBanListSetsTheSwitchAndTheContainer() throws Exception {
        // Seeds the server with a ban-all list before the screen opens, so its first load sees it.
        server.userByPhone("+8613800000001").put("banned", new org.json.JSONArray().put("banned_all"));
        PrefUtil.setKey("news_notification_switch", false);
        SettingsMessageReminder screen = open();
        // Polls until the server's reply has hidden the container, then checks the switch that the
        // same reply set.
        waitFor(() -> screen.findViewById(R.id.accept_message_container).getVisibility() == View.GONE);
        assertFalse(((TSwitch) screen.findViewById(R.id.message_reminder_switch)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.accept_message_container).getVisibility());
    }
}
