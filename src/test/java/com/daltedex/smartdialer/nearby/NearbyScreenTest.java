/*
 * Drives NearbyPersonsActivity end to end under Robolectric against the API server that
 * NearbyTests.device starts per test. The tall w360dp-h2400dp screen lets many rows lay out at
 * once. open builds the activity with the OTHERS start intent and waits until the container holds
 * a settled page. page, list, row, dialog and popup then read that page, its RecyclerView, dialog
 * fragments and the latest popup. Results are checked at the server as well as on screen, through
 * fetch and through NearbyTests.call with another user's token.
 */
package com.daltedex.smartdialer.nearby;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.andes.chat.ChatUtil;
import com.daltedex.andes.ui.widgets.PraiseLayout;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.nearby.constants.FromWhereNearby;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.ForbiddenUseFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.fragments.LocateHintFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.daltedex.smartdialer.profile.ProfileActivity;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.sun.net.httpserver.HttpServer;
import com.zenvafen.matrix_battery.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static com.daltedex.smartdialer.nearby.NearbyTests.tap;
import static com.daltedex.smartdialer.nearby.NearbyTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

/**
 * The nearby screen as the user reaches it (README start: -Dactivity=...NearbyPersonsActivity),
 * on the people the API stand-in keeps around the device's location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class NearbyScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Replaced by every open call, so the helpers always read the most recently opened activity.
     */
    private ActivityController<NearbyPersonsActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = NearbyTests.device(app);
    }

    @After
    public void tearDown() {
        // Puts the real schedulers back, so a TestScheduler installed by the timeout test cannot
        // freeze later tests' asynchronous work.
        RxJavaHooks.reset();
        server.stop();
    }

    private NearbyPersonsActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(NearbyPersonsActivity.class,
                NearbyPersonsActivity.getStartIntent(FromWhereNearby.OTHERS)).setup();
        // When signed out, the condition holds at once. When signed in, open waits for a page that
        // is not the loading one and, if that page is the list, for at least one row.
        waitFor(() -> !AccountUtil.isLogged() || page() != null && !(page() instanceof LoadingFragment)
                && (!(page() instanceof NearbyPersonFragment) || list().getChildCount() > 0));
        return controller.get();
    }

    private NearbyPersonsActivity openSignedIn() throws InterruptedException {
        NearbyTests.signIn(app, NearbyTests.NUMBER);
        return open();
    }

    private Fragment page() {
        // The page is whichever fragment currently fills the container: loading, list, location
        // hint, error, forbidden or no-data.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.act_nearby_persons_container);
    }

    private RecyclerView list() {
        // The list page's root view is the RecyclerView itself.
        return (RecyclerView) page().getView();
    }

    private Fragment dialog(Class<? extends DialogFragment> kind) {
        // Dialog fragments are found by a tag equal to their class's simple name.
        return controller.get().getSupportFragmentManager().findFragmentByTag(kind.getSimpleName());
    }

    /**
     * The shown row holding a text of this id that reads text.
     */
    private View row(int id, String text) {
        // Only attached children are searched, so the row must be laid out. Callers look rows up
        // again after a refresh because holders get rebound.
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), id).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View popup(int id) {
        // Reads the popup shown last, so the settings popup must already be open.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private NearbyMutipleResponse fetch(String sex) {
        // Blocks on the first response for the given sex filter; an empty string applies no
        // filter.
        return NetHandler.getInst().fetchNearbyPersons(sex).toBlocking().first();
    }

    /**
     * The person as the nearby module lists it.
     */
    private static NearbyPerson person(NearbyMutipleResponse response, String userId) {
        for (NearbyModule module : response.result.moduleList) {
            // Only the nearby module is searched; for any other module the loop condition fails at
            // once.
            for (int i = 0; "nearby".equals(module.name) && i < module.userList.size(); i++) {
                if (module.userList.get(i).userId.equals(userId)) {
                    return module.userList.get(i);
                }
            }
        }
        return null;
    }

    @Test
    public void signedOutAsksToSignInThenListsTheServersPeopleNearestFirst() throws Exception {
        // The login dialog is the latest dialog and cannot be cancelled.
        open();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.nearby_person_need_login), text(login.findViewById(R.id.dlg_container), com.daltedex.battery.R.id.msg));
        assertFalse(shadowOf(login).isCancelable());

        login.findViewById(R.id.positiveBtn).performClick();
        // Screens.signIn completes the sign-in that the positive button began.
        Screens.signIn(controller.get());
        waitFor(() -> page() instanceof NearbyPersonFragment && list().getChildCount() > 0);

        // The order is the server's, nearest first. A successful first load also stores the user
        // as visible.
        assertEquals(Arrays.asList("小雨", "阿哲", "Cindy", "老王", "小鹿", "大熊", "晴天", "木子", "阿飞", "小K"),
                texts(list(), R.id.holder_nearby_person_item_nickname));
        assertTrue(PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", false));
    }

    @Test
    public void withoutALocationHintsAndRetryLoadsOnceTheDeviceKnowsWhereItIs() throws Exception {
        // Null coordinates leave the device without a location, so the hint page shows instead of
        // the list.
        Device.location(app, null, null);
        openSignedIn();
        assertTrue(page() instanceof LocateHintFragment);

        Device.location(app, NearbyTests.LAT, NearbyTests.LNG);
        // Retry works once a location is set, and the list then loads with the nearest person
        // first.
        tap(page().getView().findViewById(R.id.locate_hint_retry));
        waitFor(() -> page() instanceof NearbyPersonFragment && list().getChildCount() > 0);
        assertEquals("小雨", texts(list(), R.id.holder_nearby_person_item_nickname).get(0));
    }

    @Test
    public void anAnswerOtherThan2000ShowsTheErrorPageABarredUserTheReasonAndNoOneNearNoData() throws Exception {
        // A token the server rejects yields an answer other than 2000 and hence the error page.
        PrefUtil.setKey(AccountUtil.KEY_AUTH_TOKEN, "token-the-server-does-not-know");
        open();
        assertTrue(page() instanceof ErrorFragment);

        // This number's account is barred, so the forbidden page shows the reason the server
        // gives.
        NearbyTests.signIn(app, "+8613800000599");
        open();
        assertTrue(page() instanceof ForbiddenUseFragment);
        assertEquals("你的账号多次被举报，附近的人暂停使用7天", text(page().getView(), R.id.forbidden_use_reason));

        // At this location the server has no one nearby, which gives the no-data page.
        Device.location(app, 22.5431, 114.0579);
        openSignedIn();
        assertTrue(page() instanceof NoDataFragment);
    }

    @Test
    public void settingsFilterBySexAndSwitchTheUsersVisibilityAtTheServer() throws Exception {
        NearbyPersonsActivity activity = openSignedIn();
        // Opening settings hides the right hint, and choosing male reloads the list to its five
        // men.
        tap(activity.findViewById(R.id.act_nearby_persons_setting));
        assertEquals(View.GONE, activity.findViewById(R.id.act_nearby_persons_right_hint).getVisibility());
        tap(popup(R.id.popupwindow_nearby_persons_setting_look_male));
        waitFor(() -> texts(list(), R.id.holder_nearby_person_item_nickname).size() == 5);

        assertEquals(Arrays.asList("阿哲", "老王", "大熊", "阿飞", "小K"), texts(list(), R.id.holder_nearby_person_item_nickname));
        assertEquals("♂", text(activity.getWindow().getDecorView(), R.id.act_nearby_persons_filter_sex));
        // The choice is stored under nearby_persons_look_sex, and the filter mark shows the male
        // sign.
        assertEquals("male", PrefUtil.getKeyString("nearby_persons_look_sex", ""));

        tap(activity.findViewById(R.id.act_nearby_persons_setting));
        // Reopening the popup shows the chosen option in light blue and offers to go invisible,
        // because the user is still visible.
        assertEquals(activity.getResources().getColor(com.daltedex.battery.R.color.light_blue_500),
                ((TextView) popup(R.id.popupwindow_nearby_persons_setting_text_look_male)).getCurrentTextColor());
        assertEquals("对附近的人隐身", ((TextView) popup(R.id.popupwindow_nearby_persons_setting_text_visible_status)).getText().toString());
        tap(popup(R.id.popupwindow_nearby_persons_setting_visible_status));
        // Switching visibility is asynchronous, so the test waits until the server reports
        // whetherHidden 1.
        waitFor(() -> fetch("").result.whetherHidden == 1);

        assertEquals(1, fetch("").result.whetherHidden);
        assertFalse(PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_nearby_persons_visiable_status).getVisibility());
        // another user near here no longer sees the hidden user
        String[] other = NearbyTests.otherUser(server, "+8613800000777");
        // Searching the raw JSON for the quoted id "10001" checks that the hidden user is in no
        // module the other user receives.
        JSONArray modules = NearbyTests.call(server, "GET", "/nearby/persons?sex=&lat=31.2304&lng=121.4737&auth_token=" + other[0], null)
                .getJSONObject("result").getJSONArray("moduleList");
        assertFalse(modules.toString().contains("\"10001\""));
    }

    @Test
    public void backShowsTheOnlineHintOnceThenLeaves() throws Exception {
        NearbyPersonsActivity activity = openSignedIn();
        // The first back shows the online-status dialog, and the activity finishes only once it is
        // confirmed.
        tap(activity.findViewById(R.id.act_nearby_persons_back));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.nearby_dialog_hint_message_online_status),
                text(hint.findViewById(R.id.dlg_container), com.daltedex.battery.R.id.msg));
        assertFalse(activity.isFinishing());
        hint.findViewById(R.id.positiveBtn).performClick();
        assertTrue(activity.isFinishing());

        // The hint is shown once. A second screen finishes on back directly and no new dialog
        // appears, so the latest dialog is still the first one.
        NearbyPersonsActivity again = open();
        tap(again.findViewById(R.id.act_nearby_persons_back));
        assertTrue(again.isFinishing());
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aHiddenUserIsOfferedToGoOnlineOnceAndAnIncompleteProfileIsAskedFor() throws Exception {
        NearbyTests.signIn(app, NearbyTests.NUMBER);
        // Hiding the user before opening makes the screen offer to go online, and accepting clears
        // whetherHidden at the server.
        NetHandler.getInst().switchNearbyVisible(false).toBlocking().first();
        open();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.nearby_dialg_hint_you_open_hidden_mode), text(offer.getWindow().getDecorView(), R.id.dlg_title));
        offer.findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> fetch("").result.whetherHidden == 0);
        assertEquals(0, fetch("").result.whetherHidden);
        assertTrue(PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", false));
        // This account's profile is complete, so no profile prompt is shown.
        assertNull(dialog(CompleteProfileHintDialogFragment.class));

        // The 888 account's profile is incomplete, so the prompt appears and the settings button
        // turns INVISIBLE. A later open shows no prompt, so it is asked for only once.
        NearbyTests.signIn(app, "+8613800000888");
        NearbyPersonsActivity activity = open();
        waitFor(() -> dialog(CompleteProfileHintDialogFragment.class) != null
                && activity.findViewById(R.id.act_nearby_persons_setting).getVisibility() == View.INVISIBLE);
        assertNotNull(dialog(CompleteProfileHintDialogFragment.class));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.act_nearby_persons_setting).getVisibility());
        open();
        assertNull(dialog(CompleteProfileHintDialogFragment.class));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aQuickDoubleTapOnTheTitleScrollsToTheTop() throws Exception {
        NearbyPersonsActivity activity = openSignedIn();
        RecyclerView list = list();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idling the main looper for 100 ms lets the scroll lay out before the first visible
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        // tap followed by a direct performClick gives two clicks in quick succession, and this
        // double tap returns the list to position 0.
        tap(activity.findViewById(R.id.act_nearby_persons_title_container));
        activity.findViewById(R.id.act_nearby_persons_title_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void aPersonRowShowsTheServersPersonPraisesOnceGreetsReportsAndOpensTheProfile() throws Exception {
        openSignedIn();
        View row = row(R.id.holder_nearby_person_item_nickname, "小雨");
        // Every field shown is rendered from the server's record for 50001.
        assertEquals("70m", text(row, R.id.holder_nearby_person_item_distance));
        assertEquals("95后", text(row, R.id.holder_nearby_person_item_age));
        assertEquals("同是设计师", text(row, R.id.holder_nearby_person_item_occupation));
        assertEquals("3个共同爱好", text(row, R.id.holder_nearby_person_item_tags));
        assertEquals("♀", text(row, R.id.holder_nearby_person_item_gender));
        TextView online = row.findViewById(R.id.holder_nearby_person_item_last_online_time);
        assertEquals("刚刚在线", online.getText().toString());
        assertEquals(app.getResources().getColor(com.daltedex.battery.R.color.light_blue_500), online.getCurrentTextColor());
        assertEquals("12", text(row, R.id.holder_nearby_person_item_praise));

        tap(row.findViewById(R.id.holder_nearby_person_item_praise));
        // Praising is asynchronous, so the test waits until both the server and the rebound row
        // show 13.
        waitFor(() -> person(fetch(""), "50001").praiseCount == 13
                && "13".equals(text(row(R.id.holder_nearby_person_item_nickname, "小雨"), R.id.holder_nearby_person_item_praise)));
        assertEquals("13", text(row(R.id.holder_nearby_person_item_nickname, "小雨"), R.id.holder_nearby_person_item_praise));
        // Once praised, the server marks the person canBePraise 0, and a second tap only shows the
        // already-praised toast.
        assertEquals(0, person(fetch(""), "50001").canBePraise);
        tap(row(R.id.holder_nearby_person_item_nickname, "小雨").findViewById(R.id.holder_nearby_person_item_praise));
        waitFor(() -> ShadowToast.showedToast("你已经赞过TA了"));
        assertEquals("你已经赞过TA了", ShadowToast.getTextOfLatestToast());

        // Looked up again because the praise rebinds the rows.
        row = row(R.id.holder_nearby_person_item_nickname, "小雨");
        tap(row.findViewById(R.id.holder_nearby_person_item_hi));
        // Idling attaches the leave-message dialog fragment before its send button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tap(dialog(LeaveMessageDialogFragment.class).getView().findViewById(R.id.leave_message_send));
        // Sending records today as the greeting date for 50001.
        waitFor(() -> ShadowToast.showedToast("招呼已发送")
                && DateFormat.getDateInstance().format(new Date()).equals(NearbyManager.getInst().getOccurrence("50001")));
        assertEquals(DateFormat.getDateInstance().format(new Date()), NearbyManager.getInst().getOccurrence("50001"));

        // A long press on the row root opens the report dialog.
        row.findViewById(R.id.holder_nearby_person_item_root).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(ReportNearbyDialogFragment.class));

        tap(row.findViewById(R.id.holder_nearby_person_item_avatar));
        // The avatar tap starts the profile asynchronously. peek waits without using up the
        // intent, which getNextStartedActivity then takes.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        // her profile follows her at the server
        View page = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get().getWindow().getDecorView();
        waitFor(() -> "同是设计师".equals(text(page, R.id.profile_info_occupation)));
        assertEquals("同是设计师", text(page, R.id.profile_info_occupation));
        tap(page.findViewById(R.id.profile_bottom).findViewById(R.id.follow));
        waitFor(() -> "已关注".equals(text(page, R.id.follow_content)));
        assertEquals("已关注", text(page, R.id.follow_content));
        // The follow is kept at the server in the follows list of user 10001, the signed-in
        // account.
        assertEquals("[\"50001\"]", server.user("10001").getJSONArray("follows").toString());
    }

    @Test
    public void aModuleCardShowsItsPeopleAndRefreshesFromTheServer() throws Exception {
        openSignedIn();
        // The card is found by its module title, and its three items show each person's status
        // line.
        View card = row(R.id.holder_nearby_module_name, "真心话");
        assertEquals(Arrays.asList("想找人一起看展", "周末去跑步吗", "会修电脑"), Arrays.asList(text(card, R.id.holder_nearby_module_item1_status),
                text(card, R.id.holder_nearby_module_item2_status), text(card, R.id.holder_nearby_module_item3_status)));
        assertEquals("真心话", text(card, R.id.holder_nearby_module_item1_hi));

        // After a refresh the card shows two new status lines and its third item turns INVISIBLE.
        tap(card.findViewById(R.id.holder_nearby_module_refresh_text));
        waitFor(() -> row(R.id.holder_nearby_module_name, "真心话").findViewById(R.id.holder_nearby_module_item3).getVisibility() != View.VISIBLE
                && "养了一只猫".equals(text(row(R.id.holder_nearby_module_name, "真心话"), R.id.holder_nearby_module_item1_status)));
        card = row(R.id.holder_nearby_module_name, "真心话");
        assertEquals("养了一只猫", text(card, R.id.holder_nearby_module_item1_status));
        assertEquals("一起打球", text(card, R.id.holder_nearby_module_item2_status));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.holder_nearby_module_item3).getVisibility());
    }

    @Test
    public void theBannerModuleOpensItsPageAndRefreshesToFewerBanners() throws Exception {
        openSignedIn();
        View banner = row(R.id.holder_nearby_banner_diversion_name, "附近活动");
        View first = banner.findViewById(R.id.holder_nearby_banner_diversion_image1);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.holder_nearby_banner_diversion_image2).getVisibility());
        // Each banner is half of the screen width less 30dp, and its height keeps a 160:330 ratio.
        // For example, a width of 330 px gives a height of 160.
        int width = (ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.dp2px(30)) / 2;
        assertEquals(width, first.getLayoutParams().width);
        assertEquals((int) (160f / 330f * width), first.getLayoutParams().height);

        tap(first);
        Intent page = shadowOf(app).getNextStartedActivity();
        // The page url is served by the local server, and the browser is asked to enable hardware
        // acceleration.
        assertEquals("http://" + server.address() + "/m/nearby/activity_1.html", page.getStringExtra(BrowserActivity.EXTRA_TARGET_FORWARD_URL));
        assertTrue(page.getBooleanExtra("EXTRA_HARDWARE_ACCELERATED", false));

        // After a refresh the module shows one banner, so the second image is GONE.
        tap(banner.findViewById(R.id.holder_nearby_banner_diversion_refresh_text));
        waitFor(() -> row(R.id.holder_nearby_banner_diversion_name, "附近活动")
                .findViewById(R.id.holder_nearby_banner_diversion_image2).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(R.id.holder_nearby_banner_diversion_name, "附近活动")
                .findViewById(R.id.holder_nearby_banner_diversion_image2).getVisibility());
    }

    @Test
    public void thePraiseHeaderShowsThePraisesReceivedAndOpensTheLikersAndTheDividerNamesTheList() throws Exception {
        openSignedIn();
        // The divider row carries the list's name.
        assertEquals("附近的人", text(row(R.id.holder_nearby_divider_name, "附近的人"), R.id.holder_nearby_divider_name));

        // the praise module, placed after the first module, is the list's praise header
        View header = row(R.id.holder_nearby_praise_text, "你收到了3个赞");
        // Adapter position 1 confirms the header sits directly after the first module, and its
        // praise layout holds three avatars.
        assertEquals(1, list().getChildAdapterPosition(header));
        assertEquals(3, ((PraiseLayout) header.findViewById(R.id.holder_nearby_praise_layout)).getChildCount());

        tap(header.findViewById(R.id.holder_nearby_praise_container));
        Intent likers = shadowOf(app).getNextStartedActivity();
        assertEquals(NearbyLikeNewActivity.class.getName(), likers.getComponent().getClassName());
        NearbyLikeNewActivity screen = Robolectric.buildActivity(NearbyLikeNewActivity.class, likers).setup().get();
        // The list, the nicknames and the count fill in separately, so the test waits until all
        // three are present.
        waitFor(() -> screen.findViewById(R.id.nearby_like_list).getVisibility() == View.VISIBLE
                && !texts(screen.findViewById(R.id.nearby_like_list), R.id.holder_nearby_like_nickname).isEmpty()
                && !text(screen.getWindow().getDecorView(), R.id.nearby_like_count).isEmpty());
        assertEquals(Arrays.asList("晴天", "老王", "小雨"), texts(screen.findViewById(R.id.nearby_like_list), R.id.holder_nearby_like_nickname));
        assertEquals("3个赞", text(screen.getWindow().getDecorView(), R.id.nearby_like_count));
    }

    @Test
    public void theSincereModulesHiOffersTheGameAndOpensTheChat() throws Exception {
        openSignedIn();
        // The hi on a sincere module item opens the game-select dialog for that person.
        tap(row(R.id.holder_nearby_module_name, "真心话").findViewById(R.id.holder_nearby_module_item1_hi));
        shadowOf(Looper.getMainLooper()).idle();
        View select = dialog(SincereSelectDialogFragment.class).getView();
        assertEquals("和她玩真心话", text(select, R.id.frag_sincere_select_title));
        assertEquals("小雨", text(select, R.id.frag_sincere_select_nickname));

        tap(select.findViewById(R.id.frag_sincere_select_normal));
        // Choosing the normal game records send_sincere under 50001#kind, opens a chat with 50001
        // and closes the dialog. All three happen asynchronously, so the wait covers each.
        waitFor(() -> "send_sincere".equals(app.getSharedPreferences(NearbyManager.PREF_OCCURRENCE, 0).getString("50001#kind", null))
                && ChatUtil.getLastChatEntry() != null && dialog(SincereSelectDialogFragment.class) == null);
        assertEquals("50001", ChatUtil.getLastChatEntry().peerInfo.peerId);
        assertEquals(8, ChatUtil.getLastChatEntry().from);
        assertEquals(DateFormat.getDateInstance().format(new Date()), NearbyManager.getInst().getOccurrence("50001"));
        assertNull(dialog(SincereSelectDialogFragment.class));
    }

    @Test
    public void theSincereMatchPairsWithAnotherUserAskingWithinTheMinuteAndOpensTheChat() throws Exception {
        NearbyPersonsActivity activity = openSignedIn();
        // Shown under the tag match, which is later used to find it.
        SincereMatchDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "match");
        shadowOf(Looper.getMainLooper()).idle();
        String[] other = NearbyTests.otherUser(server, "+8613800000777");
        // The other user gets success 0 here, so it is the dialog's own later request that pairs
        // the two.
        assertEquals(0, NearbyTests.call(server, "GET", "/sincere/match?auth_token=" + other[0], null).getJSONObject("result").getInt("success"));

        View match = activity.getSupportFragmentManager().findFragmentByTag("match").getView();
        waitFor(() -> "匹配成功！".equals(text(match, R.id.frag_sincere_matching_text)));
        assertEquals("匹配成功！", text(match, R.id.frag_sincere_matching_text));
        assertEquals(View.VISIBLE, match.findViewById(R.id.frag_sincere_match_other_headview).getVisibility());
        // After a match the button counts down toward asking; its text starts with 去提问（.
        assertTrue(text(match, R.id.frag_sincere_match_button).startsWith("去提问（"));

        tap(match.findViewById(R.id.frag_sincere_match_button));
        waitFor(() -> ChatUtil.getLastChatEntry() != null && other[1].equals(ChatUtil.getLastChatEntry().peerInfo.peerId));
        assertEquals(other[1], ChatUtil.getLastChatEntry().peerInfo.peerId);
    }

    @Test
    public void aMatchAnsweredWithoutThePartnersInfoStillCountsDownToTheQuestion() throws Exception {
        NearbyPersonsActivity activity = openSignedIn();
        // A separate server on a free local port answers every match request with success 1 and
        // isAsked 1 but no otherInfo.
        HttpServer partnerless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partnerless.createContext("/sincere/match", exchange -> {
            byte[] body = "{\"resultCode\":2000,\"result\":{\"success\":1,\"isAsked\":1}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        partnerless.start();
        // The hosts file in the app's files directory is deleted before pointHost, so the API
        // domain maps only to the new server.
        new File(app.getFilesDir(), "hosts").delete();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), "127.0.0.1:" + partnerless.getAddress().getPort());
        SincereMatchDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "match");
        shadowOf(Looper.getMainLooper()).idle();

        View match = activity.getSupportFragmentManager().findFragmentByTag("match").getView();
        waitFor(() -> text(match, R.id.frag_sincere_match_button).startsWith("去提问（"));
        // The server stops as soon as the countdown appears. The dialog still reports a match even
        // without the partner's info.
        partnerless.stop(0);
        assertEquals("匹配成功！", text(match, R.id.frag_sincere_matching_text));
        assertTrue(text(match, R.id.frag_sincere_match_button).startsWith("去提问（"));
    }

    @Test
    public void theSincereMatchCountsTheSecondsAndTimesOutAfterAMinute() throws Exception {
        NearbyPersonsActivity activity = openSignedIn();
        // With the IO and computation schedulers both replaced by one TestScheduler, time moves
        // only on advanceTimeBy. Idling the main looper after each step delivers the results.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> clock);
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        SincereMatchDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "match");
        shadowOf(Looper.getMainLooper()).idle();
        View match = activity.getSupportFragmentManager().findFragmentByTag("match").getView();

        for (int second = 0; second < 3; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three one-second steps show 4 seconds, one more than the steps taken.
        assertEquals("正在为你匹配… 4秒", text(match, R.id.frag_sincere_matching_text));
        // Fifty-seven more steps reach 60 seconds, when the dialog times out and its button offers
        // to try later.
        for (int second = 3; second < 60; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.sincere_match_time_out), text(match, R.id.frag_sincere_matching_text));
        assertEquals("稍后再试", text(match, R.id.frag_sincere_match_button));

        // Four seconds after the timeout the dialog has removed itself from the fragment manager.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("match"));
    }
}
