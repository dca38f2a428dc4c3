/*
 * Feeds an ExpandableListView in which each group is a top-level comment and its children are that
 * comment's replyList. setData replaces the tweet and comments, appendCommentList adds later pages
 * at the end, and addSelfComment puts a new comment on top; each one redraws the whole list. Group
 * and child views are recycled through the view tag. Both kinds of holder are bound with the tweet
 * and with isAdmin, which is true only when a tweet is set and its user reports isShowDelete.
 * setFragmentManager must come before any views are made, because holders receive it only when
 * they are created.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.daltedex.smartdialer.hometown.holder.HolderTweetDetailChildItem;
import com.daltedex.smartdialer.hometown.holder.HolderTweetDetailGroupItem;
import com.daltedex.smartdialer.hometown.module.TweetDetailAndCommentWrapper;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A tweet's comments as groups, each with its replies as children. The tweet's author may delete
 * any of them (admin).
 */
public class TweetDetailCommentAdapter extends BaseExpandableListAdapter {
    private final Activity mActivity;
    private final List<TweetCommentBean> mComments = new ArrayList<>();
    private TweetModel mTweetModel;
    /**
     * Null until setFragmentManager is called; holders created before that get null.
     */
    private FragmentManager mFragmentManager;

    public TweetDetailCommentAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * The tweet and the first page of its comments.
     */
    public void setData(TweetDetailAndCommentWrapper wrapper) {
        mTweetModel = wrapper.detailResult.tweetInfo;
        mComments.clear();
        if (wrapper.tweetCommentResult != null && wrapper.tweetCommentResult.tweetCommentBeanList != null) {
            mComments.addAll(wrapper.tweetCommentResult.tweetCommentBeanList);
        }
        notifyDataSetChanged();
    }

    public void appendCommentList(List<TweetCommentBean> comments) {
        if (comments != null) {
            mComments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    /**
     * The user's own new comment, on top.
     */
    public void addSelfComment(TweetCommentBean comment) {
        mComments.add(0, comment);
        notifyDataSetChanged();
    }

    private boolean isAdmin() {
        // False until setData has set a tweet.
        return mTweetModel != null && mTweetModel.user.isShowDelete();
    }

    @Override
    public int getGroupCount() {
        return mComments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<TweetCommentBean> replies = mComments.get(groupPosition).replyList;
        // A comment with no replyList has no children.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public TweetCommentBean getGroup(int groupPosition) {
        return mComments.get(groupPosition);
    }

    @Override
    public TweetCommentBean getChild(int groupPosition, int childPosition) {
        return mComments.get(groupPosition).replyList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when addSelfComment shifts the list; hasStableIds
        // returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HolderTweetDetailGroupItem holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.holder_tweet_detail_group_item, parent, false);
            holder = new HolderTweetDetailGroupItem(convertView);
            holder.setFragmentManager(mFragmentManager);
            convertView.setTag(holder);
        } else {
            holder = (HolderTweetDetailGroupItem) convertView.getTag();
            // A recycled group view is unbound from its old comment before it is bound to the new
            // one.
            holder.unbindHolder();
        }
        holder.bindHolder(getGroup(groupPosition), mTweetModel, isAdmin());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HolderTweetDetailChildItem holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.holder_tweet_detail_child_item, parent, false);
            holder = new HolderTweetDetailChildItem(convertView);
            holder.setFragmentManager(mFragmentManager);
            convertView.setTag(holder);
        } else {
            // Recycled child views are rebound without an unbind step.
            holder = (HolderTweetDetailChildItem) convertView.getTag();
        }
        // isLastChild is passed on, so the holder can tell which reply is the last of its group.
        holder.bindHolder(getChild(groupPosition, childPosition), mTweetModel, isAdmin(), isLastChild);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
