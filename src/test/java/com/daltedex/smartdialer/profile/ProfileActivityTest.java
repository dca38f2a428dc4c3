/*
 * Exercises ProfileActivity against a local ApiServer whose seeded users the tests rely on. User
 * 10001 is the signed-in host, and 30001 is another user who already follows the host. A screen is
 * opened either the way the app does it, through ProfileUtil or the drawer and then
 * Screens.started to take the launched intent, or from an intent built directly with a
 * ProfileExtra. Asserts read on-screen text by view id, the server's JSON user records, sent
 * broadcasts and started intents. Server work completes later, so each step waits with waitFor on
 * the visible result before asserting.
 */
package com.daltedex.smartdialer.profile;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.andes.chat.ChatUtil;
import com.daltedex.andes.personalprofile.ProfileExtra;
import com.daltedex.smartdialer.hometown.PersonalTweetActivity;
import com.daltedex.smartdialer.profile.uitools.tweet.ProfileTweetEntranceLayout;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.ui.activity.profile.ProfileDetailReportActivity;
import com.daltedex.andes.ui.activity.profile.ProfileEditActivity;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.nearby.NearbyLikeNewActivity;
import com.daltedex.smartdialer.tools.PersonLeftDrawer;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.voiceavtor.follow.MyFollowActivity;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.zenvafen.matrix_battery.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * The phone number that signs in as user 10001 on the stub server.
     */
    static final String HOST = "+8613800000001";
    /**
     * The broadcast action a follow change is expected to send.
     */
    static final String FOLLOW_CHANGED = "com.daltedex.smartdialer.voiceactor.follow_info_changed";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the SIM number before logging in, so the account signed in is the one with this number
     * on the server.
     */
    private void signIn(String number) throws InterruptedException {
        Device.simNumber(app, number);
        AccountUtil.login(app, "test");
        Screens.signIn(null);
    }

    /**
     * Opens a profile the way app code does: ProfileUtil starts it with a user id and a from code.
     * The intent taken from the start queue by Screens.started then builds the activity.
     */
    private ProfileActivity open(String userId, int from) throws InterruptedException {
        ProfileUtil.startProfileWithFrom(app, userId, from);
        return open(Screens.started(ProfileActivity.class));
    }

    private ProfileActivity open(Intent intent) {
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up inside parentId first, because ids such as follow appear under more than one
     * parent, for example profile_bottom and profile_fans.
     */
    private static void click(View root, int parentId, int id) {
        root.findViewById(parentId).findViewById(id).performClick();
    }

    /**
     * True if any broadcast the application has sent carries the given action.
     */
    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawerOpensTheSignedInUsersProfileWhereTheHostSeesEdit() throws Exception {
        signIn(HOST);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The tab screen is built from the package's launch intent, as a launcher start would do.
        TPDTabActivity tab = Robolectric.buildActivity(TPDTabActivity.class, launch).setup().get();
        tab.findViewById(R.id.tab_drawer_button).performClick();
        waitFor(() -> tab.findViewById(R.id.person_profile_textView) != null);
        tab.findViewById(R.id.person_profile_textView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PersonLeftDrawer.OPEN_DELAY)); // the drawer's delay before it starts the screen

        // The drawer opens the host's own profile, user 10001.
        Intent intent = Screens.started(ProfileActivity.class);
        assertEquals("10001", ((ProfileExtra) intent.getParcelableExtra("extra")).userId);
        View profile = open(intent).getWindow().getDecorView();
        waitFor(() -> "护士".equals(text(profile, R.id.profile_info_occupation))); // the server's profile, drawn at once
        assertEquals("小电", text(profile, R.id.funcbar_title));
        // On one's own profile the right action reads as edit.
        assertEquals("编辑", text(profile, R.id.funcbar_right));
        assertEquals("女 · 90后", text(profile, R.id.profile_banner_subtitle));
        assertEquals("护士", text(profile, R.id.profile_info_occupation));
        assertEquals("动态 1", text(profile, R.id.profile_tweet_count));
        assertEquals("1", text(profile, R.id.fans_number)); // 阿星
        assertEquals("3", text(profile, R.id.flower_number));
        // One's own profile hides the bottom bar, which holds follow and chat, and the flower
        // button.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_bottom).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_flower).getVisibility());

        profile.findViewById(R.id.funcbar_right).performClick();
        // The edit start is taken off the queue; only its presence matters here.
        Screens.started(ProfileEditActivity.class);
        View entrance = profile.findViewById(R.id.profile_tweet_count);
        // Walks up from the count text to the enclosing ProfileTweetEntranceLayout, because the
        // test expects the click to be handled on that layout.
        while (!(entrance instanceof ProfileTweetEntranceLayout)) {
            entrance = (View) entrance.getParent();
        }
        entrance.performClick();
        // The tweet list opens for the profile's user id.
        assertEquals("10001", Screens.started(PersonalTweetActivity.class).getStringExtra("extra_user_id"));
    }

    @Test
    public void anotherUsersProfileFollowsAndUnfollowsAtTheServerAndOpensTheChat() throws Exception {
        signIn(HOST);
        ProfileActivity activity = open("30001", 8);
        View profile = activity.getWindow().getDecorView();
        waitFor(() -> "阿星".equals(text(profile, R.id.funcbar_title)));
        assertEquals("阿星", text(profile, R.id.funcbar_title));
        assertEquals("关注", text(profile, R.id.follow_content));
        assertEquals("0", text(profile, R.id.fans_number));

        // The first click follows. Since 30001 already follows the host, the label turns to
        // mutual, and 30001 is added to the host's follows at the server. The follow-changed
        // broadcast goes out and the fans count then rises from 0 to 1.
        click(profile, R.id.profile_bottom, R.id.follow);
        waitFor(() -> "互相关注".equals(text(profile, R.id.follow_content)));
        assertEquals("互相关注", text(profile, R.id.follow_content)); // 阿星 follows the host already
        assertEquals("[\"30001\"]", server.user("10001").getJSONArray("follows").toString());
        assertTrue(broadcastSent(FOLLOW_CHANGED));
        waitFor(() -> "1".equals(text(profile, R.id.fans_number)));
        assertEquals("1", text(profile, R.id.fans_number));

        // A second click asks for confirmation before unfollowing. Confirming empties the host's
        // follows list at the server.
        click(profile, R.id.profile_bottom, R.id.follow);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> "关注".equals(text(profile, R.id.follow_content)));
        assertEquals("关注", text(profile, R.id.follow_content));
        assertEquals("[]", server.user("10001").getJSONArray("follows").toString());

        click(profile, R.id.profile_bottom, R.id.chat);
        // For a profile opened with from code 8, the chat entry records peer 30001 and a from of
        // 108.
        assertEquals("30001", ChatUtil.getLastChatEntry().peerInfo.peerId);
        assertEquals(108, ChatUtil.getLastChatEntry().from);
    }

    @Test
    public void theOpenProfileTakesANewIntentForAnotherUser() throws Exception {
        signIn(HOST);
        // Built straight from an intent carrying a ProfileExtra for 30001, and kept as a
        // controller so that newIntent reaches the same instance.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("extra", new ProfileExtra("30001", 8))).setup();
        View profile = screen.get().getWindow().getDecorView();
        waitFor(() -> "阿星".equals(text(profile, R.id.funcbar_title)));

        // The screen must reload for 10001 in place: the decor view is unchanged, and its title
        // and occupation switch to the other user.
        screen.newIntent(new Intent(app, ProfileActivity.class).putExtra("extra", new ProfileExtra("10001", 8)));
        waitFor(() -> "小电".equals(text(profile, R.id.funcbar_title)) && "护士".equals(text(profile, R.id.profile_info_occupation)));
        assertEquals("小电", text(profile, R.id.funcbar_title));
        assertEquals("护士", text(profile, R.id.profile_info_occupation));
    }

    /**
     * Opens the more menu from the right icon and idles the main looper so the popup is shown. It
     * then measures the RecyclerView at 400 wide and up to 800 tall and lays it out, so its rows
     * exist as children before they are read.
     */
    private RecyclerView openMenu(ProfileActivity activity) throws InterruptedException {
        activity.findViewById(R.id.funcbar_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 400, list.getMeasuredHeight());
        return list;
    }

    /**
     * Reads the option_title of each laid-out row, in display order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.option_title));
        }
        return titles;
    }

    /**
     * Reopens the menu for every lookup. A title that is not present gives indexOf -1, and
     * getChildAt then returns null.
     */
    private View menuRow(ProfileActivity activity, String title) throws InterruptedException {
        RecyclerView list = openMenu(activity);
        return list.getChildAt(titles(list).indexOf(title));
    }

    @Test
    public void moreMenuReportsBlocksAndManagesWhenFromAGroup() throws Exception {
        signIn(HOST);
        // From code 15 with a groupId counts as opening from a group, which adds the manage row.
        ProfileExtra extra = new ProfileExtra("30001", 15);
        extra.groupId = "g1";
        ProfileActivity activity = open(new Intent(app, ProfileActivity.class).putExtra("extra", extra));

        // Report opens ProfileDetailReportActivity with type PAGE_REPORT and JSON content whose id
        // is the viewed user.
        menuRow(activity, "举报").performClick();
        Intent report = Screens.started(ProfileDetailReportActivity.class);
        assertEquals("PAGE_REPORT", report.getStringExtra("type"));
        assertEquals("30001", new JSONObject(report.getStringExtra("content")).getString("id"));

        // Manage passes the same group id on to GroupAdminOptionActivity.
        menuRow(activity, "管理").performClick();
        assertEquals("g1", ((ProfileExtra) Screens.started(GroupAdminOptionActivity.class).getParcelableExtra("extra")).groupId);

        // Block asks for confirmation. Confirming adds 30001 to the host's banned list at the
        // server and closes the profile.
        menuRow(activity, "拉黑").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("[\"30001\"]", server.user("10001").getJSONArray("banned").toString());
    }

    @Test
    public void moreMenuHasNoManageRowOutsideAGroup() throws Exception {
        signIn(HOST);
        // Outside a group the menu holds only report and block, in that order.
        assertEquals(Arrays.asList("举报", "拉黑"), titles(openMenu(open("30001", 8))));
    }

    @Test
    public void countsAreGreyAtZeroOpenTheirListsAndAFlowerRaisesTheCount() throws Exception {
        signIn(HOST);
        View profile = open("30001", 8).getWindow().getDecorView();
        // Grey marks a count of zero and orange any other count. Here 30001 follows one user,
        // while fans and flowers are both zero.
        int grey = app.getResources().getColor(R.color.grey_600);
        int orange = app.getResources().getColor(R.color.orange_800);
        waitFor(() -> "阿星".equals(text(profile, R.id.funcbar_title)));
        assertEquals(orange, ((TextView) profile.findViewById(R.id.follow_number)).getCurrentTextColor());
        assertEquals(grey, ((TextView) profile.findViewById(R.id.fans_number)).getCurrentTextColor());
        assertEquals(grey, ((TextView) profile.findViewById(R.id.flower_number)).getCurrentTextColor());

        // Each count cell opens its list: follows as pageType 1 and fans as pageType 2, both for
        // peer 30001. Flowers open NearbyLikeNewActivity.
        click(profile, R.id.profile_fans, R.id.follow);
        Intent follows = Screens.started(MyFollowActivity.class);
        assertEquals("30001", follows.getStringExtra("peerId_tag"));
        assertEquals(1, follows.getIntExtra("pageType", 0));
        // The follow list screen is built from that intent so its title can be checked.
        View list = Robolectric.buildActivity(MyFollowActivity.class, follows).setup().get().findViewById(R.id.following_funcbar);
        waitFor(() -> "他的关注".equals(text(list, R.id.funcbar_title)));
        assertEquals("他的关注", text(list, R.id.funcbar_title)); // 阿星's gender, kept from his profile
        click(profile, R.id.profile_fans, R.id.fans);
        assertEquals(2, Screens.started(MyFollowActivity.class).getIntExtra("pageType", 0));
        click(profile, R.id.profile_fans, R.id.flower);
        Screens.started(NearbyLikeNewActivity.class);

        // Sending a flower adds the host, 10001, to 30001's nearby_likers at the server, and the
        // count goes from 0 to 1.
        profile.findViewById(R.id.profile_flower_button).performClick();
        waitFor(() -> "1".equals(text(profile, R.id.flower_number)));
        assertEquals("1", text(profile, R.id.flower_number));
        assertEquals("[\"10001\"]", server.user("30001").getJSONArray("nearby_likers").toString());
    }

    @Test
    public void followStatesMoveBetweenNoneFollowedAndNoneWithAConfirmedUnfollow() throws Exception {
        signIn("+8613900000007"); // a new user whom 阿星 does not follow
        View profile = open("30001", 8).getWindow().getDecorView();
        waitFor(() -> "阿星".equals(text(profile, R.id.funcbar_title)));
        assertEquals("关注", text(profile, R.id.follow_content));

        // This user is not followed back, so following gives the one-way followed label rather
        // than mutual.
        click(profile, R.id.profile_bottom, R.id.follow);
        waitFor(() -> "已关注".equals(text(profile, R.id.follow_content)));
        assertEquals("已关注", text(profile, R.id.follow_content));

        click(profile, R.id.profile_bottom, R.id.follow);
        // Cancelling the confirmation changes nothing: the label, an enabled button and the
        // server's follows list all stay as they were.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已关注", text(profile, R.id.follow_content));
        assertTrue(profile.findViewById(R.id.profile_bottom).findViewById(R.id.follow).isEnabled());
        // The new user's id is read from the stored account, because the server assigned it at
        // sign-in.
        String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
        assertEquals("[\"30001\"]", server.user(userId).getJSONArray("follows").toString());

        click(profile, R.id.profile_bottom, R.id.follow);
        // Confirming unfollows, and 30001 leaves this user's follows at the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> "关注".equals(text(profile, R.id.follow_content)));
        assertEquals("关注", text(profile, R.id.follow_content));
        assertFalse(server.user(userId).getJSONArray("follows").toString().contains("30001"));
    }
}
