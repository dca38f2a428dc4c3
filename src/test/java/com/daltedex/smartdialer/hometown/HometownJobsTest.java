/*
 * Runs the hometown screens under Robolectric in the order a user reaches them, and checks each
 * result both on screen and in the JSON records that `server` keeps. Each test follows the same
 * path: optionally sign in, start a screen through its static `start` method, get the live
 * activity with `open`, click views, wait for the asynchronous load with `waitFor`, then assert.
 * The `server` is started before and stopped after every test. `RxJavaHooks` is reset after every
 * test, because two tests swap in a `TestScheduler`. The private helpers find rows by adapter
 * position, and find views by exact text or by type with a depth-first search.
 */
package com.daltedex.smartdialer.hometown;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.photopickernew.ui.PhotoPickerInUIActivity;
import com.daltedex.andes.videorecord.RecordActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.feeds.RedpacketAdDialogActivity;
import com.daltedex.smartdialer.hometown.fragments.SheetDialogFragment;
import com.daltedex.smartdialer.hometown.handler.TweetNotifyActionManager;
import com.daltedex.smartdialer.hometown.views.AutoScrollTextView;
import com.daltedex.smartdialer.hometown.views.TaskBarrageView;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pref.MemoryVariable;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;
import com.zenvafen.matrix_battery.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stub.device.Device;
import stub.device.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

/**
 * The hometown jobs, each reached as the user reaches it, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HometownJobsTest extends HometownTestSupport {

    /**
     * Every test loads its screens from `server`, so it has to be running before the first `start`
     * or `signIn` call.
     */
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * The scheduler hooks go first. A `TestScheduler` left in place would queue every later
     * request on a clock that nobody advances, and those screens would never leave their loading
     * state.
     */
    @After
    public void tearDown() {
        RxJavaHooks.reset();
        server.stop();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Searches depth-first and checks the root before its children, so it returns the first
     * `TextView` in child order whose whole text equals `text`. A partial match never counts, and
     * it returns null when nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns false both when the id is absent from the layout and when the view exists but it or
     * an ancestor is hidden. This lets `waitFor` poll it before the page has inflated.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id) != null && activity.findViewById(id).isShown();
    }

    private static EditText editText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every editor opened here gets the same zone code, "430100", and a null last argument.
     */
    private PublishTweetActivity openEditor() throws InterruptedException {
        PublishTweetActivity.start(app, "430100", null);
        return open(PublishTweetActivity.class);
    }

    /**
     * The main looper is idled after the click so that the sheet fragment's transaction commits;
     * before that, `findFragmentByTag("sheet")` would return null. The final wait only peeks,
     * which leaves the started intent queued for the caller's `getNextStartedActivityForResult`.
     */
    private void pickSheetRow(PublishTweetActivity publish, int row) throws InterruptedException {
        publish.findViewById(R.id.btn_add_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SheetDialogFragment sheet = (SheetDialogFragment) publish.getSupportFragmentManager().findFragmentByTag("sheet");
        ((ViewGroup) sheet.getView().findViewById(R.id.sheet_dialog_items)).getChildAt(row).performClick();
        waitFor(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
    }

    /** The whole way: a picture tweet published, listed, liked and commented on. */
    @Test
    public void publishedPictureTweetIsListedAndItsDetailTakesLikesAndComments() throws Exception {
        signIn();
        // The device has one video and one picture, which is why the picker grid below must hold
        // exactly two rows.
        Device.addVideo(app, "VID_1.mp4", 8, 0xFF3F51B5);
        Device.addPicture(app, "IMG_1.jpg", 400, 300, 0xFF8BC34A);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PublishTweetActivity publish = openEditor();
        View submit = publish.findViewById(R.id.btn_publish);
        ((EditText) publish.findViewById(R.id.et_content)).setText("家乡的春天");
        assertFalse(submit.isEnabled());

        // Sheet row 0 leads to the photo picker, and row 1 leads to `RecordActivity` in the next
        // test.
        pickSheetRow(publish, 0);
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(233, pick.requestCode);
        // The picker is built from the editor's own intent, so it sees whatever extras the editor
        // sent.
        PhotoPickerInUIActivity picker = Robolectric.buildActivity(PhotoPickerInUIActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picker_grid);
        // This waits for position 1, not 0, so that both rows exist before `row` is called on
        // either of them.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The picture row hides the duration badge. The video row, added with length 8, must show
        // "0:08".
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.picker_item_video).getVisibility());
        assertEquals("0:08", text(row(grid, 1), R.id.picker_item_video));
        // Selecting row 0 and then tapping done sets the picker's result code and intent, which
        // are passed to the editor as if returned from a real activity.
        row(grid, 0).performClick();
        picker.findViewById(R.id.picker_done).performClick();
        shadowOf(publish).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(publish.findViewById(R.id.img_tweet).isShown());
        assertTrue(submit.isEnabled());

        // a tap well after the last publish tap, which the app's fast-tap guard keeps across screens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        submit.performClick();
        // The editor finishes only after the publish request completes, so by now `server` must
        // hold the new tweet.
        waitFor(publish::isFinishing);
        assertTrue(publish.isFinishing());
        // The newest tweet is the last element. Type 1 is checked here for a picture tweet,
        // against type 2 for the video tweet in the next test.
        JSONArray tweets = server.hometownTweets();
        assertEquals("家乡的春天", tweets.getJSONObject(tweets.length() - 1).getString("content"));
        assertEquals(1, tweets.getJSONObject(tweets.length() - 1).getInt("type"));
        // The server id is kept to read this tweet's likes and comments straight from `server`
        // later.
        String id = tweets.getJSONObject(tweets.length() - 1).getString("id");

        // The list is opened for user "10001", the same id whose records the other tests read
        // after `signIn`.
        PersonalTweetActivity.start(app, "10001");
        PersonalTweetActivity list = open(PersonalTweetActivity.class);
        waitFor(() -> withText(list.findViewById(R.id.personal_tweet_list), "家乡的春天") != null);
        // The row is found by its content text. Its grandparent is clicked because the matching
        // `TextView` sits two levels inside the clickable row.
        View tweetRow = withText(list.findViewById(R.id.personal_tweet_list), "家乡的春天");
        ((View) tweetRow.getParent().getParent()).performClick();
        HometownTweetDetailActivity detail = open(HometownTweetDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.txt_like_number) != null); // the tweet's page, filled from the server's answer
        assertEquals("家乡的春天", text(detail.getWindow().getDecorView(), R.id.holder_content));
        // A fresh tweet has zero likes, and the liked-users strip stays gone until someone likes
        // it. Because the tweet is the user's own, its delete button is visible.
        assertEquals("0人觉得很赞", text(detail.getWindow().getDecorView(), R.id.txt_like_number));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.holder_delete).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_liked).getVisibility());

        // The wait covers three effects of one tap: the counter text, the liked strip becoming
        // visible, and exactly one like recorded on the server.
        detail.findViewById(R.id.holder_like).performClick();
        waitFor(server(() -> "1人觉得很赞".equals(text(detail.getWindow().getDecorView(), R.id.txt_like_number))
                && detail.findViewById(R.id.rl_liked).isShown() && tweet(id).getJSONArray("likes").length() == 1));
        assertEquals("1人觉得很赞", text(detail.getWindow().getDecorView(), R.id.txt_like_number));
        assertTrue(detail.findViewById(R.id.rl_liked).isShown());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_liked)).getAdapter().getItemCount());

        ((EditText) detail.findViewById(R.id.comment_view_input)).setText("真好看");
        // Sending should both add the comment to the expandable list and set the comment counter
        // to "1".
        detail.findViewById(R.id.comment_view_send).performClick();
        ExpandableListView comments = detail.findViewById(R.id.holder_tweet_header_expandableListView);
        waitFor(() -> texts(comments).contains("真好看") && "1".equals(((TextView) detail.findViewById(R.id.comment_count_text)).getText().toString()));
        // Each top-level comment is one group, so a single comment gives a group count of 1.
        assertEquals(1, comments.getExpandableListAdapter().getGroupCount());
        assertTrue(texts(comments).contains("真好看"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment_count_text)).getText().toString());
        // The comment is stored on the server, and commenting leaves the like count at 1.
        assertEquals("真好看", tweet(id).getJSONArray("comments").getJSONObject(0).getString("content"));
        assertEquals(1, tweet(id).getJSONArray("likes").length());
    }

    /** The camera's video. */
    @Test
    public void publishesAVideoRecordedWithTheCamera() throws Exception {
        signIn();
        // The camera device is set up and both capture permissions are granted before the editor
        // opens, so the recording path can be taken.
        Device.camera(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PublishTweetActivity publish = openEditor();

        // Sheet row 1 is expected to start `RecordActivity` for a result, as the class-name check
        // below confirms.
        pickSheetRow(publish, 1);
        ShadowActivity.IntentForResult record = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), record.intent.getComponent().getClassName());
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, record.intent).setup().get();
        // The 12 passed to `recordVideo` is the same number that must come back as the stored
        // video's `duration`.
        Device.recordVideo(recorder, 12);
        shadowOf(publish).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // A returned recording shows the video hint on the editor.
        assertTrue(publish.findViewById(R.id.publish_tweet_video_hint).isShown());

        ((EditText) publish.findViewById(R.id.et_content)).setText("回家的路");
        publish.findViewById(R.id.btn_publish).performClick();
        waitFor(publish::isFinishing);
        JSONArray tweets = server.hometownTweets();
        // Type 2 marks a video tweet, against type 1 for the picture tweet above.
        assertEquals(2, tweets.getJSONObject(tweets.length() - 1).getInt("type"));
        assertEquals(12, tweets.getJSONObject(tweets.length() - 1).getJSONObject("video").getInt("duration"));
    }

    /** Signed out, then the tasks, a claim paid at the server, the wallet. */
    @Test
    public void taskCenterSignsInListsTasksAndPaysAClaim() throws Exception {
        // This test starts signed out. The screen is built from the intent `start` actually sent,
        // so it gets the same extras a real launch would.
        TaskCenterActivity.start(app);
        ActivityController<TaskCenterActivity> controller = Robolectric.buildActivity(TaskCenterActivity.class,
                Screens.started(TaskCenterActivity.class)).setup();
        // Being signed out puts up a login dialog at once. Its positive button leads to
        // `Screens.signIn` on this activity.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(R.id.positiveBtn).performClick();
        Screens.signIn(controller.get());
        TaskCenterActivity center = controller.get();
        // The wait needs both the task list, with the named task, and the timeline cell marked for
        // today; the two can fill at different times.
        waitFor(() -> center.findViewById(R.id.frag_task_center_list) != null && texts(center.findViewById(R.id.frag_task_center_list)).contains("看圈子领红包")
                && withText(center.findViewById(R.id.layout_task_timeline_someday6), "今天") != null);

        RecyclerView list = center.findViewById(R.id.frag_task_center_list);
        assertTrue(texts(list).contains("看圈子领红包"));
        // Before the claim, row 1 is claimable and row 2 is not yet started.
        assertEquals("领取", text(row(list, 1), R.id.holder_task_center_action));
        assertEquals("未开始", text(row(list, 2), R.id.holder_task_center_action));
        assertEquals("今天", text(center.findViewById(R.id.layout_task_timeline_someday6), R.id.layout_task_someday));

        // A claim has several effects, and all are awaited together: the user's cash on the server
        // reaches 1284, a screen is started, row 1 shows as claimed, and row 2 moves to to-do.
        row(list, 1).findViewById(R.id.holder_task_center_action).performClick();
        waitFor(server(() -> server.user("10001").getInt("cash") == 1284 && shadowOf(app).peekNextStartedActivity() != null
                && "已领取".equals(text(row(list, 1), R.id.holder_task_center_action))
                && "去完成".equals(text(row(list, 2), R.id.holder_task_center_action))));
        assertEquals(1284, server.user("10001").getInt("cash"));
        // The started screen is the red-packet dialog, and it carries the bonus as an already
        // formatted string.
        assertEquals("0.50元", Screens.started(RedpacketAdDialogActivity.class).getStringExtra(RedpacketAdDialogActivity.EXTRA_RED_PACKET_BONUS_STRING));
        assertEquals("已领取", text(row(list, 1), R.id.holder_task_center_action));
        assertEquals("去完成", text(row(list, 2), R.id.holder_task_center_action));

        // The wallet opens `AssetCenter` with type "cash".
        center.findViewById(R.id.task_center_wallet).performClick();
        assertEquals("cash", Screens.started(AssetCenter.class).getStringExtra(AssetCenter.EXTRA_TYPE));
    }

    /** A refused load shows the error page; retry loads again. */
    @Test
    public void taskCenterErrorPageRetries() throws Exception {
        signIn();
        // The real token is saved so that it can be put back. The value "expired" makes `server`
        // refuse the load, which brings up the error page.
        String token = PrefUtil.getKeyString("auth_token", null);
        PrefUtil.setKey("auth_token", "expired");
        TaskCenterActivity.start(app);
        TaskCenterActivity center = open(TaskCenterActivity.class);
        waitFor(() -> shown(center, R.id.error_page_retry));
        assertTrue(center.findViewById(R.id.error_page_retry).isShown());

        // The token is restored before retry is clicked, so the reload sends the valid token and
        // the list replaces the error page.
        PrefUtil.setKey("auth_token", token);
        center.findViewById(R.id.error_page_retry).performClick();
        waitFor(() -> center.findViewById(R.id.frag_task_center_list) != null);
        assertNotNull(center.findViewById(R.id.frag_task_center_list));
    }

    /** A service that opens screens. */
    public static class Opener extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /** A service opens the task center in a task of its own. */
    @Test
    public void aServiceOpensTheTaskCenterInANewTask() throws Exception {
        // A `Service` is not an activity context, and Android requires `FLAG_ACTIVITY_NEW_TASK`
        // for an activity started from such a context; the check below asserts that flag.
        TaskCenterActivity.start(Robolectric.setupService(Opener.class));
        assertTrue((Screens.started(TaskCenterActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A first load puts up its loading page at once, before its request has run. */
    @Test
    public void firstLoadsShowTheirLoadingPageAtOnce() throws Exception {
        signIn();
        // Requests subscribed on the IO scheduler now run only when `triggerActions` is called.
        // This keeps all three screens in their first-load state while they are inspected.
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        TaskCenterActivity.start(app);
        TaskCenterActivity center = open(TaskCenterActivity.class);
        TweetLikesAllActivity.start(app, "t1");
        TweetLikesAllActivity likers = open(TweetLikesAllActivity.class);
        TweetMessageActivity.start(app);
        TweetMessageActivity messages = open(TweetMessageActivity.class);
        // Idling commits the pending fragment transactions. After that, each container must
        // already hold a `LoadingFragment`, even though no request has run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.getSupportFragmentManager().findFragmentById(R.id.task_center_fragment_container) instanceof LoadingFragment);
        assertTrue(likers.getSupportFragmentManager().findFragmentById(R.id.act_likes_all_container) instanceof LoadingFragment);
        assertTrue(messages.getSupportFragmentManager().findFragmentById(R.id.act_frag_container) instanceof LoadingFragment);

        // Releasing the queued requests lets the likers screen swap its loading page for the list.
        // Only that screen is checked after the release.
        io.triggerActions();
        waitFor(() -> likers.findViewById(R.id.frag_likes_all_list) != null);
        assertNotNull(likers.findViewById(R.id.frag_likes_all_list));
    }

    /** The likers from the server; a gone tweet, a missing id and a refused load show the error page. */
    @Test
    public void likersListShowsTheServersLikersOrTheErrorPage() throws Exception {
        // This screen is opened before `signIn`, so the load is refused and the error page
        // appears.
        TweetLikesAllActivity.start(app, "t1");
        TweetLikesAllActivity signedOut = open(TweetLikesAllActivity.class);
        waitFor(() -> shown(signedOut, R.id.error_middle_retry));
        assertTrue(signedOut.findViewById(R.id.error_middle_retry).isShown());

        signIn();
        TweetLikesAllActivity.start(app, "t1");
        TweetLikesAllActivity likers = open(TweetLikesAllActivity.class);
        // The wait is for position 1 so that both likers' rows can be read with `row`.
        waitFor(() -> likers.findViewById(R.id.frag_likes_all_list) != null
                && ((RecyclerView) likers.findViewById(R.id.frag_likes_all_list)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView list = likers.findViewById(R.id.frag_likes_all_list);
        assertEquals("阿梅", text(row(list, 0), R.id.holder_liked_all_nickname));
        assertEquals("女", text(row(list, 0), R.id.holder_liked_all_gender));
        assertEquals("3.5km", text(row(list, 0), R.id.holder_liked_all_distance));
        assertEquals("阿星", text(row(list, 1), R.id.holder_liked_all_nickname));
        // Tapping a liker starts the profile screen. It is checked by class name because no
        // profile class is used anywhere else in this file.
        row(list, 1).performClick();
        assertEquals("com.daltedex.smartdialer.profile.ProfileActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An unknown tweet id and an empty id both end on the same error page as the signed-out
        // case.
        TweetLikesAllActivity.start(app, "t404");
        TweetLikesAllActivity gone = open(TweetLikesAllActivity.class);
        waitFor(() -> shown(gone, R.id.error_middle_retry));
        assertTrue(gone.findViewById(R.id.error_middle_retry).isShown());
        TweetLikesAllActivity.start(app, "");
        TweetLikesAllActivity noId = open(TweetLikesAllActivity.class);
        waitFor(() -> shown(noId, R.id.error_middle_retry));
        assertTrue(noId.findViewById(R.id.error_middle_retry).isShown());
    }

    /** The messages, notifications cleared, a message opens its tweet. */
    @Test
    public void messageListShowsLikesAndCommentsOnOwnTweets() throws Exception {
        signIn();
        // The unread count is set to 3 beforehand, so the wait for 0 proves that opening the
        // message list clears it.
        PrefUtil.setKey(TweetNotifyActionManager.PREF_UNREAD_COUNT, 3);
        TweetMessageActivity.start(app);
        TweetMessageActivity messages = open(TweetMessageActivity.class);
        waitFor(() -> messages.findViewById(R.id.frag_tweet_message_list) != null
                && ((RecyclerView) messages.findViewById(R.id.frag_tweet_message_list)).findViewHolderForAdapterPosition(1) != null
                && PrefUtil.getKeyInt(TweetNotifyActionManager.PREF_UNREAD_COUNT, -1) == 0);
        RecyclerView list = messages.findViewById(R.id.frag_tweet_message_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 holds the first message's text, and row 1 holds the like notice.
        assertEquals("欢迎回来", text(row(list, 0), R.id.holder_tweet_message_content));
        assertEquals("赞了你的动态", text(row(list, 1), R.id.holder_tweet_message_content));
        assertEquals(0, PrefUtil.getKeyInt(TweetNotifyActionManager.PREF_UNREAD_COUNT, -1));

        // Tapping the like notice opens that tweet's detail, and the tweet id is passed as
        // "extra_tweet_id".
        row(list, 1).performClick();
        assertEquals("t3", Screens.started(HometownTweetDetailActivity.class).getStringExtra("extra_tweet_id"));
    }

    /** The zone's groups, the create button as the server says, a join closes its prompt. */
    @Test
    public void zoneGroupsListJoinAndCreate() throws Exception {
        signIn();
        ZoneGroupActivity.start(app, "430100");
        ZoneGroupActivity zone = open(ZoneGroupActivity.class);
        // The progress view hides once the group list has loaded.
        waitFor(() -> !zone.findViewById(R.id.frag_hometown_picker_progress).isShown());
        RecyclerView list = zone.findViewById(R.id.list_group);
        assertEquals(3, list.getAdapter().getItemCount());
        // For zone 430100 the create button is visible. For zone 430600 below it is not, so its
        // visibility follows the server's answer.
        assertTrue(zone.findViewById(R.id.act_zone_group_create).isShown());

        // Joining puts up a prompt dialog, which must close by itself once the join succeeds. The
        // row then reads joined, and `server` lists user 10001 among group g2's members.
        row(list, 1).findViewById(R.id.holder_zone_group_join).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        waitFor(() -> !prompt.isShowing() && "已加入".equals(text(row(list, 1), R.id.holder_zone_group_join)));
        assertFalse(prompt.isShowing());
        assertEquals("已加入", text(row(list, 1), R.id.holder_zone_group_join));
        assertTrue(server.group("g2").getJSONArray("members").toString().contains("10001"));

        zone.findViewById(R.id.act_zone_group_create).performClick();
        // The create button opens a web page screen whose URL ends in create_group.html.
        assertTrue(Screens.started(TouchLifePageActivity.class).getStringExtra(TouchLifePageActivity.EXTRA_URL_STRING).endsWith("create_group.html"));

        ZoneGroupActivity.start(app, "430600");
        ZoneGroupActivity other = open(ZoneGroupActivity.class);
        waitFor(() -> !other.findViewById(R.id.frag_hometown_picker_progress).isShown());
        assertFalse(other.findViewById(R.id.act_zone_group_create).isShown());

        ZoneGroupActivity.start(app, "999999"); // a zone the server refuses
        ZoneGroupActivity unknown = open(ZoneGroupActivity.class);
        waitFor(() -> !unknown.findViewById(R.id.frag_hometown_picker_progress).isShown());
        assertFalse(unknown.findViewById(R.id.frag_hometown_picker_progress).isShown());
        // The refused zone still hides the progress view, and it reports the failure with a toast
        // instead of an error page.
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** Another's tweet: counts, likers strip, comment pages, a reply, deleting one's own. */
    @Test
    public void tweetDetailPagesCommentsRepliesAndDeletes() throws Exception {
        signIn();
        // The signed-in user's stored meta info is saved again with `completeRequired` cleared
        // before any detail screen opens.
        UserMetaInfo me = UserMetaInfoManager.getInst().getUserMetaInfoByUserId("10001");
        me.completeRequired = false;
        UserMetaInfoManager.getInst().saveUserMetaInfo(me);
        HometownTweetDetailActivity.start(app, "t3", 1);
        HometownTweetDetailActivity behind = open(HometownTweetDetailActivity.class);
        waitFor(() -> behind.findViewById(R.id.txt_like_number) != null);
        HometownTweetDetailActivity.start(app, "t1", 1);
        HometownTweetDetailActivity detail = open(HometownTweetDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.txt_like_number) != null);
        View root = detail.getWindow().getDecorView();
        assertEquals("老周", text(root, R.id.holder_name));
        assertEquals("2人觉得很赞", text(root, R.id.txt_like_number));
        // On another user's tweet, the delete button is `INVISIBLE` rather than `GONE`.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.holder_delete).getVisibility());
        ExpandableListView comments = detail.findViewById(R.id.holder_tweet_header_expandableListView);
        // The first page of comments holds 10 groups. Scrolling the page to the bottom loads the
        // next page, which brings the total to 12.
        assertEquals(10, comments.getExpandableListAdapter().getGroupCount());

        // The comments list sits two levels inside the `NestedScrollView` that scrolls the whole
        // detail page.
        NestedScrollView page = (NestedScrollView) comments.getParent().getParent();
        page.scrollTo(0, page.getChildAt(0).getHeight());
        waitFor(() -> comments.getExpandableListAdapter().getGroupCount() != 10);
        assertEquals(12, comments.getExpandableListAdapter().getGroupCount());

        // Tapping a comment turns the next send into a reply to that comment's author. The input
        // hint names the author, and the reply is listed as sender, then reply, then author, then
        // text.
        comments.getChildAt(0).performClick();
        assertEquals("回复 阿梅", ((EditText) detail.findViewById(R.id.comment_view_input)).getHint().toString());
        ((EditText) detail.findViewById(R.id.comment_view_input)).setText("谢谢");
        detail.findViewById(R.id.comment_view_send).performClick();
        waitFor(() -> texts(comments).contains("小电 回复 阿梅：谢谢"));
        assertTrue(texts(comments).contains("小电 回复 阿梅：谢谢"));

        ((EditText) detail.findViewById(R.id.comment_view_input)).setText("我的评论");
        // A new top-level comment is expected at child 0, the top of the list.
        detail.findViewById(R.id.comment_view_send).performClick();
        waitFor(() -> "我的评论".equals(text(comments.getChildAt(0), R.id.holder_tweet_detail_content))
                && "1".equals(text(behind.getWindow().getDecorView(), R.id.comment_count_text)));
        View mine = comments.getChildAt(0);
        assertEquals("我的评论", text(mine, R.id.holder_tweet_detail_content));
        assertEquals("1", text(behind.getWindow().getDecorView(), R.id.comment_count_text)); // t3's detail, still open
        assertFalse(texts(behind.findViewById(R.id.holder_tweet_header_expandableListView)).contains("我的评论"));
        // A long click on the user's own comment opens the sheet, and its first item asks for
        // deletion. The main looper is idled so the sheet fragment exists before it is looked up
        // by tag.
        mine.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        SheetDialogFragment sheet = (SheetDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("sheet");
        ((ViewGroup) sheet.getView().findViewById(R.id.sheet_dialog_items)).getChildAt(0).performClick();
        // Deletion needs the confirm dialog's positive button. Success shows a toast and removes
        // the comment from `server`.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(tweet("t1").getJSONArray("comments").toString().contains("我的评论"));
    }

    /** The author deletes a tweet; a video tweet asks before playing on mobile data. */
    @Test
    public void tweetDetailDeletesOwnTweetAndAsksBeforeMobileVideo() throws Exception {
        signIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to connected mobile data, and the static mobile-playback flag
        // is set to false, so playing a video has to ask first.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        MemoryVariable.IS_ALLOW_USE_MOBILE_FLOW_PLAY_VIDEO = false;
        HometownTweetDetailActivity.start(app, "t3", 1);
        // Tweet t3 belongs to the signed-in user, so its delete button works. Deleting it finishes
        // the screen and removes the tweet from `server`.
        HometownTweetDetailActivity own = open(HometownTweetDetailActivity.class);
        waitFor(() -> own.findViewById(R.id.holder_delete) != null);
        own.findViewById(R.id.holder_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(own::isFinishing);
        assertNull(tweet("t3"));
        assertTrue(own.isFinishing());

        HometownTweetDetailActivity.start(app, "t2", 1);
        HometownTweetDetailActivity video = open(HometownTweetDetailActivity.class);
        waitFor(() -> shown(video, R.id.player_frame));
        assertTrue(video.findViewById(R.id.player_frame).isShown());
        // The video tweet's duration and play count are shown as formatted text: "0:15" and
        // "1.2W".
        assertEquals("0:15", text(video.getWindow().getDecorView(), R.id.holder_tweet_detail_video_duration));
        assertEquals("1.2W", text(video.getWindow().getDecorView(), R.id.holder_tweet_detail_video_play_count));
        // Tapping the player on mobile data first shows an `AlertDialog`. Only its positive button
        // starts `FancyBrowserVideoActivity`, and that launch carries source type 4.
        video.findViewById(R.id.player_frame).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(4, Screens.started(FancyBrowserVideoActivity.class).getIntExtra("extra_source_type", 0));
    }

    /** Videos from the task center: the item, its entrance card and barrages. */
    @Test
    public void taskVideosShowTheItemEntranceCardAndBarrages() throws Exception {
        signIn();
        // The computation scheduler is replaced so that the rolling text's timer advances only
        // through `clock`. `triggerActions` then runs only the actions already due at time zero.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        FancyBrowserVideoActivity.start(app, null, 7);
        FancyBrowserVideoActivity videos = open(FancyBrowserVideoActivity.class);
        clock.triggerActions();
        AutoScrollTextView rolling = videos.findViewById(R.id.layout_task_center_entrance_rolling);
        // One wait covers all of the first load's effects: the video list filled, the first
        // rolling entry, the entrance card's subtitle, and the server counters for videos watched
        // and t2's play count.
        waitFor(server(() -> ((RecyclerView) videos.findViewById(R.id.fancy_video_list)).getChildCount() > 0
                && "老周领取了0.50元".equals(rolling.getText().toString())
                && text(videos.getWindow().getDecorView(), R.id.layout_task_center_entrance_sub_title).contains("1024人提现成功")
                && server.user("10001").getInt("hometown_watched") == 2
                && tweet("t2").getJSONObject("video").getInt("play_count") == 12346));

        View item = ((RecyclerView) videos.findViewById(R.id.fancy_video_list)).getChildAt(0);
        assertEquals("阿梅", text(item, R.id.layout_fancy_browser_video_name));
        assertEquals("抢首评，赢现金奖励～", text(item, R.id.layout_fancy_browser_video_comment));
        // In the list, the item's cover view is `GONE`.
        assertEquals(View.GONE, item.findViewById(R.id.layout_fancy_browser_video_cover).getVisibility());
        assertEquals(2, server.user("10001").getInt("hometown_watched"));
        assertEquals(12346, tweet("t2").getJSONObject("video").getInt("play_count"));

        assertTrue(text(videos.getWindow().getDecorView(), R.id.layout_task_center_entrance_sub_title).contains("1024人提现成功"));
        assertEquals("老周领取了0.50元", rolling.getText().toString());
        // Advancing the clock by three seconds moves the rolling text to its next entry and shows
        // the barrage view.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        waitFor(() -> "阿梅领取了1.00元".equals(rolling.getText().toString()) && videos.findViewById(R.id.fancy_video_barrage).isShown());
        assertEquals("阿梅领取了1.00元", rolling.getText().toString());
        TaskBarrageView barrage = videos.findViewById(R.id.fancy_video_barrage);
        assertTrue(barrage.isShown());

        // Tapping the comment prompt opens an input dialog. Its field is found by type and its
        // send button by its label, since neither is looked up by id.
        item.findViewById(R.id.layout_fancy_browser_video_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        editText(input.getWindow().getDecorView()).setText("第一");
        withText(input.getWindow().getDecorView(), "发送").performClick();
        // The first comment sent from the video list is stored on t2 on the server.
        waitFor(server(() -> tweet("t2").getJSONArray("comments").length() > 0));
        assertEquals("第一", tweet("t2").getJSONArray("comments").getJSONObject(0).getString("content"));
    }
}
