/*
 * Binds one invite way into the same title and reward views a task row uses. A tap passes the
 * row's view and its bean to the listener given at bind time.
 */
package com.daltedex.smartdialer.v6.signInPackage.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartdialer.v6.signInPackage.model.resultbean.InviteTypeBean;
import com.zenvafen.matrix_battery.R;

/**
 * A way to invite friends, with the reward it shows; a tap hands the way to the listener.
 */
public class InviteViewHolder extends RecyclerView.ViewHolder {
    private final TextView mName;
    private final TextView mReward;

    public interface InviteClickListener {
        void onInviteClick(View itemView, InviteTypeBean bean);
    }

    public InviteViewHolder(View itemView) {
        super(itemView);
        mName = (TextView) itemView.findViewById(R.id.task_title);
        mReward = (TextView) itemView.findViewById(R.id.task_reward);
    }

    public void bind(final InviteTypeBean bean, final InviteClickListener listener) {
        mName.setText(bean.getName());
        // A null or empty reward shows as blank, which is how a reward cleared by TasksUIAdapter
        // after a rewarded share disappears.
        mReward.setText(TextUtils.isEmpty(bean.getReward()) ? "" : bean.getReward());
        // The listener and bean are set again on every bind, so a recycled row always reports the
        // bean it currently shows; a null listener makes taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInviteClick(itemView, bean);
                }
            }
        });
    }
}
