/*
 * Exercises the main tab screen, its personal tab and drawer, and the asset and message screens
 * against a local ApiServer. Each test starts the server, routes the app's API domain to it and
 * sets a SIM number. Tests that need an account call signIn before building TPDTabActivity with
 * Robolectric. They then poll with waitFor until values loaded in the background appear. Expected
 * balances, nicknames and ids are whatever the server returns for the test account, so changing
 * its data means changing these literals.
 */
package com.daltedex.smartdialer.v6;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.andes.personalprofile.ProfileExtra;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.assist.SkinSelector;
import com.daltedex.smartdialer.bibiproxy.AndesLoginHandler;
import com.daltedex.smartdialer.publicnumber.controller.FuWuHaoDetailActivity;
import com.daltedex.smartdialer.settingspage.SettingsCommonActivity;
import com.daltedex.smartdialer.v6.signInPackage.AutoSignInDialogFragment;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {
    /**
     * The SIM number given to the device; the drawer test expects it shown without the +86 country
     * prefix.
     */
    static final String NUMBER = "+8613800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started for every test, and tearDown stops it afterwards.
        server = ApiServer.start();
        // Routes the API domain to the server's address before any activity is built, so their
        // requests reach it.
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        Device.simNumber(app, NUMBER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in with the test account, then runs Screens.signIn with no activity, so the account is
     * signed in before any screen exists.
     */
    private void signIn() throws InterruptedException {
        AccountUtil.login(app, "test");
        Screens.signIn(null);
    }

    private TPDTabActivity launch() throws InterruptedException {
        // Starts the activity with the package's launch intent, as the launcher would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TPDTabActivity activity = Robolectric.buildActivity(TPDTabActivity.class, intent).setup().get();
        // Runs queued main-thread work so posted setup has finished before the caller clicks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private TPDTabActivity openPersonalTab() throws InterruptedException {
        TPDTabActivity activity = launch();
        // The tab switch sends the personal tab's home-data request, so the click alone does not
        // show the list and waitFor must poll.
        activity.findViewById(R.id.tab_personal).performClick();
        // the server's home data shows the task list
        waitFor(() -> activity.findViewById(R.id.tasks_ui_recyclerview).isShown());
        return activity;
    }

    private static String text(TPDTabActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void personalTabSignsInFromItsTitle() throws Exception {
        TPDTabActivity activity = openPersonalTab();
        // Signed out, the title shows the login prompt while the task list is already visible.
        assertEquals("点击登录", text(activity, R.id.self_profile_login));
        assertTrue(activity.findViewById(R.id.tasks_ui_recyclerview).isShown());

        activity.findViewById(R.id.self_profile_login).performClick();
        Screens.signIn(activity);
        // The sign-in dialog, both balances and the bell badge arrive by separate paths, so the
        // wait covers all of them before any assertion.
        waitFor(() -> signInDialog(activity) != null && "12.34".equals(text(activity, R.id.change_item_num))
                && "570".equals(text(activity, R.id.coin_item_num)) && activity.findViewById(R.id.bell_num_hint_tv).isShown());

        // After sign-in the title shows the account's nickname and the sub-title is hidden.
        assertEquals("小电", text(activity, R.id.self_profile_login));
        assertEquals(View.GONE, activity.findViewById(R.id.self_profile_sub_title).getVisibility());
        assertEquals("12.34", text(activity, R.id.change_item_num));
        assertEquals("570", text(activity, R.id.coin_item_num));
        assertTrue(activity.findViewById(R.id.bell_num_hint_tv).isShown());
    }

    @Test
    public void aRemovedPersonalTabStopsListeningToTheTabScreen() throws Exception {
        TPDTabActivity activity = openPersonalTab();
        Fragment personal = null;
        // Keeps the last TPDProfitFragment found among the manager's fragments.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            personal = tab instanceof TPDProfitFragment ? tab : personal;
        }
        // commitNow removes the fragment synchronously, so its teardown has run before the
        // observer checks below.
        activity.getSupportFragmentManager().beginTransaction().remove(personal).commitNow();

        // None of the three tab-screen signals may still have an observer after removal, which
        // shows the personal tab unregisters from all of them.
        TPDTabActivity.SignalCenter signals = activity.getSignalCenter();
        assertFalse(signals.startingTabSignal.hasObservers());
        assertFalse(signals.tabSwitchSignal.hasObservers());
        assertFalse(signals.profitFragmentResumeSignal.hasObservers());
    }

    /**
     * The sign-in dialog fragment is added with its simple class name as tag, so a null lookup
     * means the day's dialog was not shown.
     */
    private static Object signInDialog(TPDTabActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(AutoSignInDialogFragment.class.getSimpleName());
    }

    @Test
    public void redPacketStartOpensThePersonalTabWithTheDaysSignIn() throws Exception {
        signIn();
        // Setting EXTRA_OPEN_RED_PACKET to true makes the tab screen open the personal tab on
        // start, so the dialog and cash balance appear without a tab click.
        Intent intent = new Intent(app, TPDTabActivity.class).putExtra(TPDTabActivity.EXTRA_OPEN_RED_PACKET, true);
        TPDTabActivity activity = Robolectric.buildActivity(TPDTabActivity.class, intent).setup().get();
        waitFor(() -> signInDialog(activity) != null && "12.34".equals(text(activity, R.id.change_item_num)));

        assertNotNull(signInDialog(activity));
        assertEquals("小电", text(activity, R.id.self_profile_login));
        assertEquals("12.34", text(activity, R.id.change_item_num));
    }

    @Test
    public void personalTabShowsTheServersBalancesAndSignsInOnceADay() throws Exception {
        signIn();
        TPDTabActivity activity = openPersonalTab();
        waitFor(() -> signInDialog(activity) != null && "12.34".equals(text(activity, R.id.change_item_num))
                && "570".equals(text(activity, R.id.coin_item_num)) && activity.findViewById(R.id.bell_num_hint_tv).isShown());

        assertEquals("12.34", text(activity, R.id.change_item_num));
        assertEquals("570", text(activity, R.id.coin_item_num)); // 560 and the day's sign-in reward
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AutoSignInDialogFragment.class.getSimpleName()));
        assertTrue(activity.findViewById(R.id.bell_num_hint_tv).isShown());

        // A second tab screen on the same day: the sign-in has already happened, so no dialog
        // appears and the coins stay at 570 instead of gaining another reward.
        TPDTabActivity again = openPersonalTab();
        waitFor(() -> "570".equals(text(again, R.id.coin_item_num)));
        assertNull(again.getSupportFragmentManager().findFragmentByTag(AutoSignInDialogFragment.class.getSimpleName()));
        assertEquals("570", text(again, R.id.coin_item_num));

        // the message centre's messages are read there, and the badge hides
        waitFor(() -> again.findViewById(R.id.bell_num_hint_tv).isShown());
        assertTrue(again.findViewById(R.id.bell_num_hint_tv).isShown());
        // The bell click launches the message centre. The test builds that screen from the started
        // intent and waits for its list. It then backs out and destroys the screen so the tab
        // screen can refresh its badge.
        again.findViewById(R.id.icon_bell).performClick();
        ActivityController<FuWuHaoDetailActivity> messages = Robolectric.buildActivity(FuWuHaoDetailActivity.class,
                Screens.started(FuWuHaoDetailActivity.class)).setup();
        ListView list = messages.get().findViewById(R.id.fuwuhao_messages);
        waitFor(() -> list.getAdapter() != null);
        messages.get().findViewById(R.id.funcbar_back).performClick();
        messages.pause().stop().destroy();
        // Reading the messages clears the unread count, so the badge must hide once the tab screen
        // updates.
        waitFor(() -> !again.findViewById(R.id.bell_num_hint_tv).isShown());
        assertFalse(again.findViewById(R.id.bell_num_hint_tv).isShown());
    }

    @Test
    public void personalTabOpensMessagesAndAssetsAndZeroesOnLogout() throws Exception {
        signIn();
        TPDTabActivity activity = openPersonalTab();
        waitFor(() -> "570".equals(text(activity, R.id.coin_item_num)));

        activity.findViewById(R.id.icon_bell).performClick();
        Intent messages = Screens.started(FuWuHaoDetailActivity.class);
        // The bell opens the message centre for the wallet service id, and the coin item opens the
        // asset centre on the coin type.
        assertEquals("qianbao", messages.getStringExtra("service_id"));
        activity.findViewById(R.id.coin_item).performClick();
        assertEquals("coin", Screens.started(AssetCenter.class).getStringExtra(AssetCenter.EXTRA_TYPE));

        // There is no waitFor after logout, so both balances and the title must reset at once, to
        // "0.00", "0" and the login prompt.
        AccountUtil.logout(activity, false);
        assertEquals("0.00", text(activity, R.id.change_item_num));
        assertEquals("0", text(activity, R.id.coin_item_num));
        assertEquals("点击登录", text(activity, R.id.self_profile_login));
    }

    @Test
    public void assetAndMessageCentresShowTheServersData() throws Exception {
        signIn();
        // Built directly with the cash type, the asset centre loads the balance from the server.
        // Its withdraw button then starts the screen named by AssetCenter.WITHDRAW_ACTIVITY.
        Intent cash = new Intent(app, AssetCenter.class).putExtra(AssetCenter.EXTRA_TYPE, "cash");
        AssetCenter assets = Robolectric.buildActivity(AssetCenter.class, cash).setup().get();
        waitFor(() -> "12.34".equals(((TextView) assets.findViewById(R.id.asset_cash)).getText().toString()));
        assertEquals("12.34", ((TextView) assets.findViewById(R.id.asset_cash)).getText().toString());
        assets.findViewById(R.id.asset_withdraw).performClick();
        assertEquals(AssetCenter.WITHDRAW_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent wallet = new Intent(app, FuWuHaoDetailActivity.class).putExtra("service_id", "qianbao").putExtra("name", "消息中心");
        FuWuHaoDetailActivity messages = Robolectric.buildActivity(FuWuHaoDetailActivity.class, wallet).setup().get();
        ListView list = messages.findViewById(R.id.fuwuhao_messages);
        // The server holds one message for this service, so the adapter count settles at one and
        // the row's text starts with the expected title prefix.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("提现到账"));
    }

    private TPDTabActivity openDrawer() throws InterruptedException {
        TPDTabActivity activity = launch();
        // The drawer lays its profile views out after the click, so waitFor polls until the
        // nickname view exists.
        activity.findViewById(R.id.tab_drawer_button).performClick();
        // the drawer lays out its entries
        waitFor(() -> activity.findViewById(R.id.person_profile_nickname) != null);
        return activity;
    }

    @Test
    public void drawerShowsTheSignedInUserAndSignsIntoChat() throws Exception {
        signIn();
        TPDTabActivity activity = openDrawer();
        // Opening the drawer while signed in also signs into chat; the chat user id is written to
        // preferences in the background, so the test polls for it.
        waitFor(() -> "andes_10001".equals(PrefUtil.getKeyString(AndesLoginHandler.KEY_ANDES_USER_ID, null)));

        assertEquals("小电", text(activity, R.id.person_profile_nickname));
        // The number shown is the SIM number without the country prefix.
        assertEquals("13800000001", text(activity, R.id.person_profile_number));
        assertEquals(View.GONE, activity.findViewById(R.id.person_profile_login_tip).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.person_profile_login).getVisibility());
        assertEquals("andes_10001", PrefUtil.getKeyString(AndesLoginHandler.KEY_ANDES_USER_ID, null));
    }

    @Test
    public void drawerSignedOutOffersTheLogin() throws Exception {
        TPDTabActivity activity = openDrawer();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.person_profile_login_tip).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.person_profile_unlogin).getVisibility());

        // Clicking the login tip starts sign-in, which Screens.signIn completes against this
        // activity; the drawer then shows the nickname without further polling.
        activity.findViewById(R.id.person_profile_login_tip).performClick();
        Screens.signIn(activity);
        assertTrue(AccountUtil.isLogged());
        assertEquals("小电", text(activity, R.id.person_profile_nickname));
    }

    @Test
    public void drawerEntriesCloseTheDrawerAndOpenTheirScreens() throws Exception {
        signIn();
        TPDTabActivity activity = openDrawer();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.findViewById(R.id.person_profile_setting).performClick();
        // Each entry must close the drawer before launching its screen.
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
        Screens.started(SettingsCommonActivity.class);

        activity.findViewById(R.id.person_profile_modify_skin).performClick();
        // The skin entry passes start_tab 1; the default 0 given to getIntExtra would appear if
        // the extra were missing.
        assertEquals(1, Screens.started(SkinSelector.class).getIntExtra("start_tab", 0));

        activity.findViewById(R.id.person_profile_textView).performClick();
        // The profile launch is not immediate, so the test polls the application's
        // started-activity queue before taking the intent, whose ProfileExtra carries the
        // account's user id.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("com.daltedex.smartdialer.profile.ProfileActivity", profile.getComponent().getClassName());
        assertEquals("10001", ((ProfileExtra) profile.getParcelableExtra("extra")).userId);
    }

    @Test
    public void drawerBannerOpensItsLinkOrTheSharePage() throws Exception {
        // Seeds the drawer banner data in preferences before launch, so the banner's click url
        // comes from this JSON and opens in the in-app browser.
        PrefUtil.setKey("DrawerOperationManager_DATA_KEY", "{\"clkUrl\":\"http://web.freecall.example/a.html\"}");
        TPDTabActivity activity = openDrawer();
        activity.findViewById(R.id.person_profile_operation_image).performClick();
        assertEquals("http://web.freecall.example/a.html",
                Screens.started(BrowserActivity.class).getStringExtra(BrowserActivity.EXTRA_TARGET_FORWARD_URL));
    }
}
