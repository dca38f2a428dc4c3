/*
 * Shows a video's comments followed by one footer row that always exists, at position
 * mComments.size(). setData clears the list and then goes through appendData, so both add the
 * given list (null adds nothing) and redraw everything. setFooterStatus stores the load-more
 * status and redraws only the footer, whose holder is bound with that status and the adapter's
 * class name. getFooterStatus lets callers check the current status before they ask for the next
 * page.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreComment;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's comments, each with its writer and time, and a footer that shows the loading of the
 * next page.
 */
public class VideoCommentAdapter extends RecyclerView.Adapter<HolderBase> {
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOTER = 1;
    private final List<TweetCommentBean> mComments = new ArrayList<>();
    /**
     * Starts hidden, so a fresh list shows no load-more state.
     */
    private int mFooterStatus = HolderLoadMoreStatus.HIDDEN;

    public void setData(List<TweetCommentBean> comments) {
        mComments.clear();
        appendData(comments);
    }

    public void appendData(List<TweetCommentBean> comments) {
        if (comments != null) {
            mComments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void setFooterStatus(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec int status) {
        mFooterStatus = status;
        // The footer sits right after the last comment; with 3 comments it is position 3.
        notifyItemChanged(mComments.size());
    }

    public int getFooterStatus() {
        return mFooterStatus;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 comments, positions 0 to 2 are comments and position 3 is the footer.
        return position == mComments.size() ? TYPE_FOOTER : TYPE_COMMENT;
    }

    @Override
    public HolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new HolderLoadMoreComment(inflater.inflate(R.layout.holder_load_more_comment, parent, false));
        }
        return new HolderVideoComment(inflater.inflate(R.layout.holder_video_comment, parent, false));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(HolderBase holder, int position) {
        if (holder instanceof HolderLoadMoreComment) {
            ((HolderLoadMoreComment) holder).bindHolder(mFooterStatus, VideoCommentAdapter.class.getSimpleName());
        } else {
            // Comment positions match mComments indexes directly, because the footer comes after
            // them.
            holder.bindHolder(mComments.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the comment count, for the footer; an empty list still has the footer, at
        // position 0.
        return mComments.size() + 1;
    }

    /**
     * One comment row.
     */
    static class HolderVideoComment extends HolderBase<TweetCommentBean> {
        private final ContactPhotoView mAvatar;
        private final TextView mName;
        private final TextView mContent;
        private final TextView mTime;

        HolderVideoComment(View itemView) {
            super(itemView);
            mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_video_comment_avatar);
            mName = (TextView) itemView.findViewById(R.id.holder_video_comment_name);
            mContent = (TextView) itemView.findViewById(R.id.holder_video_comment_content);
            mTime = (TextView) itemView.findViewById(R.id.holder_video_comment_time);
        }

        @Override
        public void bindHolder(TweetCommentBean comment) {
            mAvatar.setImage(comment.commentUser.avatar);
            mName.setText(comment.commentUser.nickName);
            // The content is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            mContent.setText(android.text.Html.fromHtml(comment.commentBean.content));
            mTime.setText(DateAndTimeUtil.getTimeFormatText(comment.commentBean.createAtTimestamp));
        }
    }
}
