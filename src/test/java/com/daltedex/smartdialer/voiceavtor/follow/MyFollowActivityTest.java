/*
 * Tests the follow and fans list screen against a local ApiServer. The tests cover paging,
 * pull-to-refresh, follow and unfollow with confirmation, row recycling, and the error view with
 * retry. open starts the screen the way the app does and builds it from the intent found among the
 * started activities, then waits for the first page and the title. Scrolling, row lookups and the
 * pull gesture all need the main looper to run, so the helpers idle it or poll with waitFor. The
 * signed-in account is 10001 on the server.
 */
package com.daltedex.smartdialer.voiceavtor.follow;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.voiceavtor.util.VoiceActorNetworkUtil;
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

import java.io.File;
import java.time.Duration;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MyFollowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.simNumber(app, "+8613800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Routes the API domain to the given address; the error test passes a stopped server's address
     * so that requests fail.
     */
    private void pointAt(String address) throws Exception {
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), address);
    }

    /**
     * Asserts that the login took effect before any screen is built.
     */
    private void signIn() throws InterruptedException {
        AccountUtil.login(app, "test");
        Screens.signIn(null);
        assertTrue(AccountUtil.isLogged());
    }

    /**
     * Opens the list the way the app does, from the tab screen through the static start.
     */
    private MyFollowActivity open(boolean follow, String peerId) throws InterruptedException {
        TPDTabActivity tab = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        if (follow) {
            MyFollowActivity.startFollow(tab, peerId);
        } else {
            MyFollowActivity.startFans(tab, peerId);
        }
        Intent intent;
        // Building the tab screen can queue other activities first, so started intents are taken
        // in order until the follow screen's intent is reached.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!MyFollowActivity.class.getName().equals(intent.getComponent().getClassName()));
        final MyFollowActivity activity = Robolectric.buildActivity(MyFollowActivity.class, intent).setup().get();
        // the list's first page and the title (the peer's gender is read in the background)
        waitFor(() -> !activity.findViewById(R.id.rl_empty_layout_loading).isShown()
                && text(activity.findViewById(R.id.following_funcbar), R.id.funcbar_title).length() > 0);
        return activity;
    }

    private static RecyclerView list(MyFollowActivity activity) {
        return activity.findViewById(R.id.swipe_target);
    }

    private static View row(MyFollowActivity activity, int position) {
        // The list holds view holders only for rows that have been laid out, so it scrolls to the
        // position and idles 50 ms for layout before asking for the holder.
        list(activity).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls to the end and waits until the scroll has stopped there and the next page's load,
     * which the footer shows while it runs, has ended.
     */
    private static void scrollToBottom(MyFollowActivity activity) throws InterruptedException {
        final RecyclerView list = list(activity);
        final int count = list.getAdapter().getItemCount();
        // count is read before scrolling because loading the next page grows the adapter. All four
        // conditions must hold together, or the next assertion could read the count while a page
        // is still loading.
        list.smoothScrollToPosition(count - 1);
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= count - 1
                && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !list.hasPendingAdapterUpdates()
                && !footerShown(list));
    }

    private static boolean footerShown(RecyclerView list) {
        // The footer is the adapter's last item; it counts as shown only while it is bound and
        // visible.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer != null && footer.itemView.getVisibility() == View.VISIBLE;
    }

    private static void pullDown(View layout) {
        long now = SystemClock.uptimeMillis();
        // The three y positions make a 350 px downward drag that starts near the top, with events
        // 10 ms apart at x=100, for the swipe layout to take as a pull to refresh.
        float[] ys = {50, 100, 400};
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void pagesAppendUntilAnEmptyPageAndAPullRefreshReplaces() throws Exception {
        pointAt(server.address());
        signIn();
        UserMetaInfo peer = new UserMetaInfo();
        peer.userId = "20001";
        peer.userGender = "male";
        UserMetaInfoManager.getInst().saveUserMetaInfo(peer);

        MyFollowActivity activity = open(true, "20001");
        assertEquals("他的关注", text(activity.findViewById(R.id.following_funcbar), R.id.funcbar_title));
        assertFalse(activity.findViewById(R.id.rl_empty_layout_loading).isShown());
        assertEquals(11, list(activity).getAdapter().getItemCount()); // ten rows and the footer
        assertEquals("阿华", text(row(activity, 0), R.id.nickname_tv)); // the newest follow first
        assertEquals("关注", text(row(activity, 0), R.id.following_state_content_tv));

        scrollToBottom(activity); // page 2: the last two
        assertEquals(13, list(activity).getAdapter().getItemCount());
        assertEquals("小芳", text(row(activity, 11), R.id.nickname_tv));
        scrollToBottom(activity); // page 3 is empty: the end
        assertEquals(13, list(activity).getAdapter().getItemCount());

        // The pull is made with the list scrolled back to the top and laid out.
        list(activity).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(activity.findViewById(R.id.swipe_load_layout));
        // A refresh replaces the rows with the first page, so the count falls from 13 back to 11,
        // ten rows plus the footer.
        waitFor(() -> list(activity).getAdapter().getItemCount() != 13);
        assertEquals(11, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void followAndUnfollowAfterConfirmChangeTheServerAndTheRow() throws Exception {
        pointAt(server.address());
        signIn();
        MyFollowActivity fans = open(false, "20001");
        assertEquals(4, list(fans).getAdapter().getItemCount());
        assertEquals("小芳", text(row(fans, 0), R.id.nickname_tv));
        // Following asks no confirmation: the click sends the request and the row's state text
        // changes once the server answers. The account's follows list then holds exactly 20002.
        row(fans, 0).findViewById(R.id.following_state_wrapper).performClick();
        waitFor(() -> "已关注".equals(text(list(fans).getChildAt(0), R.id.following_state_content_tv)));
        assertEquals("[\"20002\"]", server.user("10001").getJSONArray("follows").toString());
        assertEquals("已关注", text(row(fans, 0), R.id.following_state_content_tv));

        MyFollowActivity mine = open(true, "10001");
        assertEquals("我的关注", text(mine.findViewById(R.id.following_funcbar), R.id.funcbar_title));
        row(mine, 0).findViewById(R.id.following_state_wrapper).performClick();
        // Unfollowing asks first, and the dialog's positive button sends it; with the only follow
        // gone, the list empties and the no-data view shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> list(mine).getAdapter().getItemCount() == 0 && mine.findViewById(R.id.ll_empty_layout_no_data).isShown());
        assertEquals("[]", server.user("10001").getJSONArray("follows").toString());
        assertEquals(0, list(mine).getAdapter().getItemCount());
        assertTrue(mine.findViewById(R.id.ll_empty_layout_no_data).isShown());

        // a follow made elsewhere: the follow-changed broadcast reloads the list
        VoiceActorNetworkUtil.followUser("20003", "profile").toBlocking().first();
        app.sendBroadcast(new Intent("com.daltedex.smartdialer.voiceactor.follow_info_changed"));
        waitFor(() -> list(mine).getAdapter().getItemCount() > 0);
        // After the reload the list comes from the server again, with the newly followed user
        // first.
        assertEquals(2, list(mine).getAdapter().getItemCount());
        assertEquals("大伟", text(row(mine, 0), R.id.nickname_tv));
        assertFalse(mine.findViewById(R.id.ll_empty_layout_no_data).isShown());
    }

    @Test
    public void theHostsOwnRowReusedForAnotherUserShowsTheirFollowButton() throws Exception {
        pointAt(server.address());
        signIn();
        // Makes the account a fan of 20001, so its own row heads that user's fans list and shows
        // no follow button.
        VoiceActorNetworkUtil.followUser("20001", "profile").toBlocking().first();
        MyFollowActivity fans = open(false, "20001");
        RecyclerView.ViewHolder row = list(fans).findViewHolderForAdapterPosition(0);
        assertEquals("小电", text(row.itemView, R.id.nickname_tv));
        assertFalse(row.itemView.findViewById(R.id.following_state_wrapper).isShown());

        // Binding row 1's data into the holder that showed the account's own row checks that the
        // follow button is made visible again and not left hidden from the earlier bind.
        list(fans).getAdapter().bindViewHolder(row, 1); // as the list does when it recycles the row
        assertEquals("小芳", text(row.itemView, R.id.nickname_tv));
        assertTrue(row.itemView.findViewById(R.id.following_state_wrapper).isShown());
    }

    @Test
    public void anErrorShowsTheErrorViewAndRetryLoads() throws Exception {
        // Starts and at once stops a second server to get an address with nothing listening, so
        // every request fails.
        ApiServer down = ApiServer.start();
        String nowhere = down.address();
        down.stop();
        pointAt(nowhere);

        final MyFollowActivity activity = open(false, "20001");
        assertTrue(activity.findViewById(R.id.ll_empty_layout_error).isShown());
        assertFalse(activity.findViewById(R.id.rl_empty_layout_loading).isShown());

        // Deletes the hosts file in the app's files directory before routing the domain to the
        // running server again; retry then reloads, and the error view hides.
        new File(app.getFilesDir(), "hosts").delete();
        pointAt(server.address());
        activity.findViewById(R.id.tv_empty_retry).performClick();
        waitFor(() -> list(activity).getAdapter().getItemCount() > 0);
        assertFalse(activity.findViewById(R.id.ll_empty_layout_error).isShown());
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }
}
