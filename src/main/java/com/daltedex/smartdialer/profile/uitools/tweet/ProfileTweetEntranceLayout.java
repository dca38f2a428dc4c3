/*
 * Shows the post count and latest post from the screen's ProfileUser, and opens
 * PersonalTweetActivity for the profile's user when tapped.
 */
package com.daltedex.smartdialer.profile.uitools.tweet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.hometown.PersonalTweetActivity;
import com.daltedex.smartdialer.profile.model.ProfileUser;
import com.daltedex.smartdialer.profile.uitools.ProfileBaseLayout;

/**
 * The user's posts on a profile: how many there are and the latest one, which a tap lists; hidden
 * when there are none.
 */
public class ProfileTweetEntranceLayout extends ProfileBaseLayout {
    private TextView mCount;
    private TextView mLatest;

    public ProfileTweetEntranceLayout(Context context) {
        super(context);
    }

    public ProfileTweetEntranceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileTweetEntranceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.profile_tweet_entrance, this);
        mCount = (TextView) findViewById(R.id.profile_tweet_count);
        mLatest = (TextView) findViewById(R.id.profile_tweet_latest);
        // The whole layout is the tap target. The user id is read at tap time, so a tap needs the
        // delegate to be set by then.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalTweetActivity.start(getContext(), mMainTabDelegate.getProfileManager().getUserId());
            }
        });
    }

    @Override
    protected void onInfoChanged() {
        ProfileUser user = mMainTabDelegate.getProfileManager().getUser();
        // A missing or zero tweetCount hides the entrance. A count of 3 shows it with the text "动态
        // 3".
        setVisibility(user.tweetCount > 0 ? VISIBLE : GONE);
        mCount.setText("动态 " + user.tweetCount);
        mLatest.setText(user.latestTweet);
    }

    @Override
    protected void destroy() {
    }
}
