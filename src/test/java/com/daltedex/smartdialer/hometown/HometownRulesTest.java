/*
 * Exercises hometown UI pieces under Robolectric against a local API server that setUp starts and
 * tearDown stops. The pieces are the publish button's enabled state, the like counter's toggle, a
 * video item that is detached and reattached, task-row styling and the box claim. Sign-in, the
 * server handle and open come from HometownTestSupport, so startServer must run before any test
 * touches the network. LikeManager, FollowManager and TaskCenterManage are singletons shared
 * across tests, so state one test leaves in them is visible to the next.
 */
package com.daltedex.smartdialer.hometown;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.gsyPlayer.render.view.MultiplePlayView;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.holder.HolderTaskCenterBox;
import com.daltedex.smartdialer.hometown.holder.HolderTaskCenterItem;
import com.daltedex.smartdialer.hometown.views.FancyBrowserPlaceView;
import com.daltedex.smartdialer.hometown.views.LikeCountView;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import stub.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

/**
 * The rules the hometown jobs rest on: when publishing is enabled, like toggling and its count,
 * the task rows' styles and claims.
 */
@RunWith(RobolectricTestRunner.class)
public class HometownRulesTest extends HometownTestSupport {

    @Before
    public void setUp() throws Exception {
        // Clears both tap-debounce timestamps, starts a fresh server and routes the API domain to
        // it, so each test begins with no earlier tap and no earlier server data.
        startServer();
    }

    @After
    public void tearDown() {
        // Stopping the server per test means the next startServer begins again from the server's
        // initial records.
        server.stop();
    }

    @Test
    public void publishNeedsNonBlankTextAndAFile() throws Exception {
        // A real picture file is created because publishing needs an attached file as well as
        // text.
        String picture = Device.addPicture(app, "IMG_2.jpg", 200, 200, 0xFF03A9F4);
        // start only records the intent; open then builds the activity from it, so the editor
        // opens with the area code and the picture already set.
        PublishTweetActivity.start(app, "430100", picture);
        PublishTweetActivity publish = open(PublishTweetActivity.class);
        EditText content = publish.findViewById(R.id.et_content);
        View submit = publish.findViewById(R.id.btn_publish);

        // Whitespace-only text counts as blank, so the button stays disabled even with a picture
        // attached.
        content.setText("   ");
        assertFalse(submit.isEnabled());
        content.setText("回家");
        assertTrue(submit.isEnabled());
        // Deleting the picture disables publishing again despite non-blank text, and the add-image
        // button returns.
        publish.findViewById(R.id.btn_delete_img).performClick();
        assertFalse(submit.isEnabled());
        assertTrue(publish.findViewById(R.id.btn_add_img).isShown());
    }

    @Test
    public void aPlainIntentOpensAnEmptyEditor() throws Exception {
        // Built with no extras, the editor shows the add-image button and hides the image preview.
        PublishTweetActivity publish = Robolectric.buildActivity(PublishTweetActivity.class).setup().get();
        assertTrue(publish.findViewById(R.id.btn_add_img).isShown());
        assertFalse(publish.findViewById(R.id.img_tweet).isShown());
    }

    /**
     * Builds the least the like views read: non-null user and tweet, id t1, a count, and a liked
     * flag where 1 means liked. The toggle test shows this: a tap on tweet(5, 1) lowers the count.
     */
    private static TweetModel tweet(int likes, int liked) {
        TweetModel model = new TweetModel();
        model.user = new TweetModel.User();
        model.tweet = new TweetModel.Tweet();
        model.tweet.id = "t1";
        model.tweet.likesCount = likes;
        model.tweet.liked = liked;
        return model;
    }

    @Test
    public void likeToggleCountsFromTheBoundState() throws Exception {
        signIn();
        LikeCountView like = new LikeCountView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        TextView count = like.findViewById(R.id.like_count);
        // Bound as liked with 5: the first tap unlikes to 4 and the second re-likes to 5, so each
        // tap counts from the bound state.
        like.bindLikeStatus(tweet(5, 1));
        assertEquals("赞 5", count.getText().toString());

        like.performClick();
        assertEquals("赞 4", count.getText().toString());
        // The 1100 ms pause keeps consecutive taps more than a second apart; the test relies on
        // that gap before every further tap.
        SystemClock.sleep(1100);
        like.performClick();
        assertEquals("赞 5", count.getText().toString());

        // Rebinding replaces the state from the new model. A zero count shows the label with
        // nothing after it, and a single tap then likes it to 1.
        like.bindLikeStatus(tweet(0, 0));
        assertEquals("赞 ", count.getText().toString());
        SystemClock.sleep(1100);
        like.performClick();
        assertEquals("赞 1", count.getText().toString());
    }

    @Test
    public void videoItemTakesLikesAgainAfterItsListDetachesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FancyBrowserPlaceView place = new FancyBrowserPlaceView(activity);
        TweetModel model = tweet(5, 0);
        model.tweet.id = "v1"; // a tweet no other test's screens show
        // Binding ties the view to likes on v1. Removing it and adding it back checks that it
        // still receives changes after a detach and reattach.
        place.bindPlace(model);
        activity.setContentView(place);
        ((ViewGroup) place.getParent()).removeView(place); // scrolled out of the list, then back
        activity.setContentView(place);
        // The broadcast says v1 is liked with 6 likes, and the reattached item must show that
        // count.
        LikeManager.getInstance().notifyLikeStatusChange(1, 6, "v1");
        assertEquals("赞 6", ((TextView) place.findViewById(R.id.like_count)).getText().toString());
        ((ViewGroup) place.getParent()).removeView(place);
    }

    @Test
    public void videoItemWithoutItsAuthorTakesAFollowChange() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FancyBrowserPlaceView place = new FancyBrowserPlaceView(activity);
        TweetModel model = tweet(5, 0);
        // With no user the item must survive a follow change broadcast for some user. There is no
        // assertion, so the test passes as long as nothing throws.
        model.user = null;
        place.bindPlace(model);
        activity.setContentView(place);
        FollowManager.getInstance().notifyFollowStatusChangeEvent(1, "10002");
        ((ViewGroup) place.getParent()).removeView(place);
    }

    /**
     * statusDesc follows status: 400 gets the claimed label and any other status gets the claim
     * label.
     */
    private static TaskBean task(String type, int status) {
        TaskBean task = new TaskBean();
        task.type = type;
        task.status = status;
        task.title = "看圈子领红包";
        task.statusDesc = status == 400 ? "已领取" : "领取";
        return task;
    }

    @Test
    public void taskRowStylesFollowTheStatus() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The holder is given the activity's fragment manager before any bind or click.
        HolderTaskCenterItem item = new HolderTaskCenterItem(LayoutInflater.from(activity).inflate(R.layout.holder_task_center_item, null));
        item.setFragmentManager(activity.getSupportFragmentManager());
        View action = item.itemView.findViewById(R.id.holder_task_center_action);

        // Status 400 at position 1 leaves the action without a background, the top divider GONE
        // and the extra-award view INVISIBLE.
        item.bindHolder(task("watch_1", 400), 1);
        assertNull(action.getBackground());
        assertEquals(View.GONE, item.itemView.findViewById(R.id.holder_task_center_top_divider).getVisibility());
        assertEquals(View.INVISIBLE, item.itemView.findViewById(R.id.holder_task_center_extra_award).getVisibility());

        // Rebinding at position 2 shows the top divider. Tapping a status-100 task's action only
        // shows the toast asking to finish the previous task first.
        item.bindHolder(task("watch_3", 100), 2);
        assertEquals(View.VISIBLE, item.itemView.findViewById(R.id.holder_task_center_top_divider).getVisibility());
        action.performClick();
        assertEquals("先完成上一个任务，才能开始此任务哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheReceivableTaskIsClaimedAndTheServerRefusesOthers() throws Exception {
        // Signing in lets the claim actually reach the server.
        signIn();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HolderTaskCenterBox box = new HolderTaskCenterBox(LayoutInflater.from(activity).inflate(R.layout.holder_task_center_box, null));
        box.setFragmentManager(activity.getSupportFragmentManager());
        box.bindHolder(task("box", 200));

        // While another type is the receivable one, tapping the box action opens the video screen
        // instead of claiming.
        TaskCenterManage.getInstance().setCanReceiveType("watch_1");
        box.itemView.findViewById(R.id.holder_task_center_box_action).performClick();
        assertEquals(FancyBrowserVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With box receivable the claim is sent, and the server refuses it with the message the
        // toast carries.
        TaskCenterManage.getInstance().setCanReceiveType("box");
        box.itemView.findViewById(R.id.holder_task_center_box_action).performClick();
        // The refusal arrives asynchronously, so the test waits for the toast before asserting.
        waitFor(() -> "这个任务还不能领取哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("这个任务还不能领取哦", ShadowToast.getTextOfLatestToast());
        // After the refusal, the server-side coin value for user 10001 must be 560.
        assertEquals(560, server.user("10001").getInt("coin"));
    }

    @Test
    public void replayOverlaySaysReplay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // In the Replay state with an empty string, the overlay text is the replay label.
        MultiplePlayView play = new MultiplePlayView(activity);
        activity.setContentView(play);
        play.bind(MultiplePlayView.MultiplePlayState.Replay, "");
        assertEquals("重播", ((TextView) play.findViewById(R.id.layout_mutiple_play_text)).getText().toString());
    }
}
