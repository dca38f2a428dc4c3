/*
 * Lists message rows in the order given to setData, which replaces the list and redraws it. Each
 * HolderTweetMessage stores the message it was last bound to, because one click handler serves
 * both the row and the avatar and needs that message when tapped. An avatar tap opens the sender's
 * profile through HometownTweetManager; any other tap opens the tweet's detail page with
 * SourceType.TWEET_LIST.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.hometown.HometownTweetDetailActivity;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetMessageBean;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the messages about the user's tweets: who liked or commented, what, when, on which
 * tweet. A row opens its tweet; the avatar opens the writer's profile.
 */
public class TweetMessageAdapter extends RecyclerView.Adapter<TweetMessageAdapter.HolderTweetMessage> {
    private final List<HometownTweetMessageBean> mMessages = new ArrayList<>();

    public void setData(List<HometownTweetMessageBean> messages) {
        mMessages.clear();
        if (messages != null) {
            mMessages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public HolderTweetMessage onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderTweetMessage(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tweet_message, parent, false));
    }

    @Override
    public void onBindViewHolder(HolderTweetMessage holder, int position) {
        holder.bindHolder(mMessages.get(position));
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * One message row.
     */
    static class HolderTweetMessage extends HolderBase<HometownTweetMessageBean> implements View.OnClickListener {
        private final ContactPhotoView mAvatar;
        private final TextView mName;
        private final TextView mContent;
        private final TextView mTime;
        private final TextView mTweet;
        /**
         * Set on every bind, and clicks read it, so a tap always acts on the message the row shows
         * now.
         */
        private HometownTweetMessageBean mMessage;

        HolderTweetMessage(View itemView) {
            super(itemView);
            mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_tweet_message_avatar);
            mName = (TextView) itemView.findViewById(R.id.holder_tweet_message_name);
            mContent = (TextView) itemView.findViewById(R.id.holder_tweet_message_content);
            mTime = (TextView) itemView.findViewById(R.id.holder_tweet_message_time);
            mTweet = (TextView) itemView.findViewById(R.id.holder_tweet_message_tweet);
            itemView.setOnClickListener(this);
            // The avatar has its own listener, so a tap on it is handled there and not as a row
            // tap.
            mAvatar.setOnClickListener(this);
        }

        @Override
        public void bindHolder(HometownTweetMessageBean message) {
            mMessage = message;
            mAvatar.setImage(message.fromUser.avatar);
            mName.setText(message.fromUser.nickName);
            mContent.setText(message.content);
            // DateAndTimeUtil turns the creation timestamp into display text.
            mTime.setText(DateAndTimeUtil.getTimeFormatText(message.createAtTimestamp));
            mTweet.setText(message.tweetContent);
        }

        @Override
        public void onClick(View v) {
            // The same listener is set on both views, so the identity of the clicked view decides
            // the action.
            if (v == mAvatar) {
                HometownTweetManager.getInst().enterProfile(v.getContext(), mMessage.fromUser.userId);
            } else {
                HometownTweetDetailActivity.start(v.getContext(), mMessage.tweetId, SourceType.TWEET_LIST);
            }
        }
    }
}
