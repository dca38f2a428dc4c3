/*
 * Feeds one RecyclerView with two lists laid end to end: adapter positions 0 to tasks−1 are tasks,
 * and the rest are invite ways. update replaces both lists from a home answer and redraws
 * everything. clearRewardInfoInShareSection changes one invite bean and redraws only its row,
 * mapping list index to position by adding the task count. Both row kinds inflate the same
 * item_profit_task layout and differ only in how their holder binds it.
 */
package com.daltedex.smartdialer.v6.signInPackage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.v6.signInPackage.holder.InviteViewHolder;
import com.daltedex.smartdialer.v6.signInPackage.model.ProfitHomeResponse;
import com.daltedex.smartdialer.v6.signInPackage.model.resultbean.InviteTypeBean;
import com.daltedex.smartdialer.v6.signInPackage.util.JumpCenterUtil;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal tab's list: the tasks, then the ways to invite friends.
 */
public class TasksUIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TASK = 0;
    private static final int TYPE_INVITE = 1;
    private final Activity mActivity;
    /**
     * Filled only by update, which copies the response's lists, so later changes to the response
     * do not reach the adapter.
     */
    private final List<ProfitHomeResponse.Task> mTasks = new ArrayList<>();
    private final List<InviteTypeBean> mInvites = new ArrayList<>();
    /**
     * May stay null; InviteViewHolder then ignores taps on invite rows.
     */
    private InviteViewHolder.InviteClickListener mInviteClickListener;

    public TasksUIAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setInviteClickListener(InviteViewHolder.InviteClickListener listener) {
        mInviteClickListener = listener;
    }

    /**
     * Requires response.result to be non-null; a null tasks or invites list leaves that section
     * empty instead of failing.
     */
    public void update(ProfitHomeResponse response) {
        mTasks.clear();
        mInvites.clear();
        if (response.result.tasks != null) {
            mTasks.addAll(response.result.tasks);
        }
        if (response.result.invites != null) {
            mInvites.addAll(response.result.invites);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the reward shown on the invite way just shared.
     */
    public void clearRewardInfoInShareSection(String packageId) {
        // Every invite with the given packageId is cleared, not just the first, and each one's row
        // is refreshed at its adapter position: with 3 tasks, invite index 1 is position 4.
        for (int i = 0; i < mInvites.size(); i++) {
            if (TextUtils.equals(mInvites.get(i).getPackageId(), packageId)) {
                mInvites.get(i).setReward(null);
                notifyItemChanged(mTasks.size() + i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Tasks come first, so with 2 tasks position 1 is a task and position 2 is the first
        // invite.
        return position < mTasks.size() ? TYPE_TASK : TYPE_INVITE;
    }

    @Override
    public int getItemCount() {
        return mTasks.size() + mInvites.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_profit_task, parent, false);
        // Both types use one layout because the two holders look up the same task_title and
        // task_reward ids.
        return viewType == TYPE_TASK ? new TaskHolder(view) : new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, and for invites subtracts the task count to find the
        // list index, the reverse of the mapping in clearRewardInfoInShareSection.
        if (holder instanceof InviteViewHolder) {
            ((InviteViewHolder) holder).bind(mInvites.get(position - mTasks.size()), mInviteClickListener);
        } else {
            ((TaskHolder) holder).bind(mTasks.get(position));
        }
    }

    private class TaskHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final TextView mReward;

        TaskHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.task_title);
            mReward = (TextView) itemView.findViewById(R.id.task_reward);
        }

        void bind(final ProfitHomeResponse.Task task) {
            mTitle.setText(task.title);
            // A finished task shows the completion text in place of its reward.
            mReward.setText(task.done ? "已完成" : task.reward);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on finished tasks do nothing; for other tasks, needLogin true makes
                    // JumpCenterUtil start sign-in first when the user is signed out, keeping the
                    // jump for afterwards.
                    if (!task.done) {
                        JumpCenterUtil.goToPage(mActivity, true, task.type, task.path);
                    }
                }
            });
        }
    }
}
