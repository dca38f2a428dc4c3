/*
 * Shows a user's tweets with an optional task-center header row. Once setTaskCenterInfo gives
 * data, headerCount becomes 1, position 0 turns into the header type and every tweet shifts down
 * by one. The last created header holder is kept so the screen's resume, pause and destroy reach
 * it. Each tweet row shows text, first picture, a length label for type 2 and the counts, and
 * opens the detail screen with SourceType.TWEET_LIST.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.smartdialer.hometown.HometownTweetDetailActivity;
import com.daltedex.smartdialer.hometown.holder.HolderTaskCenter;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.utils.VideoUtils;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's tweets, each with its text, picture (a video's cover and length), like and comment
 * counts; a tweet opens its detail. On the signed-in user's own list the task-center entrance
 * card leads the rows and follows the screen's lifecycle.
 */
public class HometownTweetDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types; the header type is chosen by position, not by the data.
     */
    private static final int TYPE_TASK_CENTER = 0;
    private static final int TYPE_TWEET = 1;
    private final List<TweetModel> mTweets = new ArrayList<>();
    private TaskCenterExtraInfoResult mTaskCenterInfo;
    /**
     * The most recently created header holder; it is null until the header has been shown, and
     * until then the lifecycle calls do nothing.
     */
    private HolderTaskCenter mTaskCenterHolder;

    public void setData(List<TweetModel> tweets) {
        mTweets.clear();
        if (tweets != null) {
            mTweets.addAll(tweets);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the task-center entrance card on top with this data.
     */
    public void setTaskCenterInfo(TaskCenterExtraInfoResult info) {
        mTaskCenterInfo = info;
        // A full refresh is needed because adding the header shifts every tweet's position by one;
        // passing null removes the header again.
        notifyDataSetChanged();
    }

    /**
     * 1 when header data is present, otherwise 0; every tweet index is offset by this.
     */
    private int headerCount() {
        return mTaskCenterInfo == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // e.g. with the header, position 0 is the card and position 3 is tweet index 2; without
        // it, position 3 is tweet index 3.
        return position < headerCount() ? TYPE_TASK_CENTER : TYPE_TWEET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TASK_CENTER) {
            // Each newly created header holder replaces the stored one, so only the newest gets
            // lifecycle calls.
            mTaskCenterHolder = new HolderTaskCenter(inflater.inflate(R.layout.layout_task_center_entrance, parent, false));
            return mTaskCenterHolder;
        }
        return new HolderTweet(inflater.inflate(R.layout.holder_personal_tweet, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HolderTaskCenter) {
            ((HolderTaskCenter) holder).bindHolder(mTaskCenterInfo);
        } else {
            ((HolderTweet) holder).bindHolder(mTweets.get(position - headerCount()));
        }
    }

    @Override
    public int getItemCount() {
        // e.g. a header plus 5 tweets gives 6 rows; no header and no tweets gives 0.
        return headerCount() + mTweets.size();
    }

    public void onResume() {
        if (mTaskCenterHolder != null) {
            mTaskCenterHolder.onResume();
        }
    }

    public void onPause() {
        if (mTaskCenterHolder != null) {
            mTaskCenterHolder.onPause();
        }
    }

    public void onDestroy() {
        if (mTaskCenterHolder != null) {
            mTaskCenterHolder.onDestroy();
        }
    }

    /**
     * One tweet row.
     */
    static class HolderTweet extends HolderBase<TweetModel> implements View.OnClickListener {
        private final TextView mContent;
        private final ImageView mPicture;
        private final TextView mVideo;
        private final TextView mCounts;
        private TweetModel mTweet;

        HolderTweet(View itemView) {
            super(itemView);
            mContent = (TextView) itemView.findViewById(R.id.holder_personal_tweet_content);
            mPicture = (ImageView) itemView.findViewById(R.id.holder_personal_tweet_picture);
            mVideo = (TextView) itemView.findViewById(R.id.holder_personal_tweet_video);
            mCounts = (TextView) itemView.findViewById(R.id.holder_personal_tweet_counts);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindHolder(TweetModel tweet) {
            mTweet = tweet;
            // The row's data sits in the nested tweet object of the TweetModel.
            mContent.setText(tweet.tweet.content);
            // Only the first picture is loaded, center-cropped; with no pictures nothing is loaded
            // into the ImageView.
            if (tweet.tweet.pictures != null && !tweet.tweet.pictures.isEmpty()) {
                Glide.with(mPicture.getContext()).load(tweet.tweet.pictures.get(0)).centerCrop().into(mPicture);
            }
            // The length label is visible only for type 2; its text comes from
            // VideoUtils.durationToStr of the video duration.
            mVideo.setVisibility(tweet.tweet.type == 2 ? View.VISIBLE : View.GONE);
            mVideo.setText(VideoUtils.durationToStr(tweet.tweet.video.duration));
            // e.g. 3 likes and 1 comment give "赞 3 · 评论 1".
            mCounts.setText("赞 " + tweet.tweet.likesCount + " · 评论 " + tweet.tweet.commentCount);
        }

        @Override
        public void onClick(View v) {
            // Uses the tweet stored at the last bind, so a click on a recycled row opens its
            // current tweet.
            HometownTweetDetailActivity.start(v.getContext(), mTweet.tweet.id, SourceType.TWEET_LIST);
        }
    }
}
