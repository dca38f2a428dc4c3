/*
 * A text button that follows or unfollows a tweet author. bindFollowStatusAndUserInfo sets the
 * user and the status drawn (0, 1 or 2) and hides the button for the signed-in user. A tap calls
 * VoiceActorNetworkUtil on the io scheduler. The status the server answers is written into the
 * bound TweetModel, redrawn if the button still shows that user, and broadcast through
 * FollowManager. Failures only log and show a toast.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.voiceavtor.util.VoiceActorNetworkUtil;
import com.zenvafen.matrix_battery.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The follow button of a user: "+关注" (0), "已关注" (1) or "互相关注" (2); hidden for the
 * signed-in user. A tap follows or unfollows at the server and tells FollowManager.
 */
public class FollowView extends AppCompatTextView implements View.OnClickListener {
    private static final String TAG = "FollowView";
    private String mUserId;
    /**
     * The status currently drawn. Only 0 means not following, and it decides between follow and
     * unfollow on a tap.
     */
    private int mFollowStatus;
    private TweetModel mTweetModel;
    /**
     * Sent to the server as part of the follow source tag.
     */
    private int mFromSource;

    public FollowView(Context context) {
        this(context, null);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void bindFollowStatusAndUserInfo(int followStatus, String userId) {
        mUserId = userId;
        // Hidden when the user id equals ContactManager's host user id, so no one can follow
        // themselves from here.
        setVisibility(TextUtils.equals(userId, ContactManager.getInst().getHostUserId()) ? GONE : VISIBLE);
        refreshFollowStatus(followStatus);
    }

    /**
     * The tweet whose author this button follows; its model keeps the follow state.
     */
    public void setTweetModel(TweetModel tweetModel) {
        mTweetModel = tweetModel;
    }

    /**
     * Where the button sits, told to the server with a follow.
     */
    public void setFromSource(int fromSource) {
        mFromSource = fromSource;
    }

    public void refreshFollowStatus(int followStatus) {
        mFollowStatus = followStatus;
        // Any status other than 0 or 2 is shown as "已关注". Only 0 gets the blue text and the
        // unfollowed background.
        setText(followStatus == 0 ? "+关注" : followStatus == 2 ? "互相关注" : "已关注");
        setTextColor(ContextCompat.getColor(getContext(), followStatus == 0
                ? com.daltedex.battery.R.color.light_blue_500 : com.daltedex.battery.R.color.grey_400));
        setBackgroundResource(followStatus == 0 ? R.drawable.shape_follow_view_bg : R.drawable.shape_followed_view_bg);
    }

    @Override
    public void onClick(View v) {
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(getContext(), TAG);
            return;
        }
        // The user id is captured so a reply applies to the user tapped, even if the button is
        // rebound before it arrives.
        final String userId = mUserId;
        if (mFollowStatus == 0) {
            // A follow is tagged "hometown_" plus the source, for example source 3 gives
            // "hometown_3".
            VoiceActorNetworkUtil.followUser(userId, "hometown_" + mFromSource).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer followStatus) {
                            changed(followStatus, userId);
                        }
                    }, mFailed);
        } else {
            // Both 1 and 2 count as following, so a tap on either unfollows.
            VoiceActorNetworkUtil.unFollow(userId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer followStatus) {
                            changed(followStatus, userId);
                        }
                    }, mFailed);
        }
    }

    private void changed(int followStatus, String userId) {
        // The tweet model is updated only when its author is the user the request was for.
        if (mTweetModel != null && TextUtils.equals(mTweetModel.user.userId, userId)) {
            mTweetModel.user.followed = followStatus;
        }
        // A button rebound to another user in the meantime keeps its own state, but the broadcast
        // below still goes out.
        if (TextUtils.equals(userId, mUserId)) {
            refreshFollowStatus(followStatus);
        }
        FollowManager.getInstance().notifyFollowStatusChangeEvent(followStatus, userId);
    }

    /**
     * Shared by follow and unfollow. The drawn status stays as it was, so the user can tap again.
     */
    private final Action1<Throwable> mFailed = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            TLog.e(TAG, "follow failed: %s", throwable);
            ToastUtil.showMessage(getContext(), "操作失败，请重试");
        }
    };
}
