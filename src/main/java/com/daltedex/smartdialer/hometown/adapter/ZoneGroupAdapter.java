/*
 * Lists a zone's groups, each with its avatar, name and member count. The button reads "已加入" and
 * is disabled when joined is 1, and reads "加入" otherwise. A tap first tells the listener the group
 * id, then asks NetHandler to join, running the request on an io thread and handling its result on
 * the main thread. On success the returned bean replaces the old one in place and a JoinGroupEvent
 * with the joined group's id goes out on the RxBus. On failure the stack trace is logged and a
 * centered toast asks the user to retry.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.andes.rxbus.event.JoinGroupEvent;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.interfaces.IGroupJoinClickListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownGroupBean;
import com.daltedex.smartdialer.tools.RxBus;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The groups of a zone with their member counts. "加入" tells the listener and joins the group at
 * the server; once joined the row says "已加入" and a JoinGroupEvent is posted.
 */
public class ZoneGroupAdapter extends RecyclerView.Adapter<ZoneGroupAdapter.GroupHolder> {
    private static final String TAG = "ZoneGroupAdapter";
    private final List<HometownGroupBean> mGroups = new ArrayList<>();
    private IGroupJoinClickListener mGroupJoinClickListener;

    /**
     * groups must not be null.
     */
    public void setData(List<HometownGroupBean> groups) {
        mGroups.clear();
        mGroups.addAll(groups);
        notifyDataSetChanged();
    }

    public void setGroupJoinClickListener(IGroupJoinClickListener listener) {
        mGroupJoinClickListener = listener;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_zone_group, parent, false));
    }

    @Override
    public void onBindViewHolder(final GroupHolder holder, int position) {
        final HometownGroupBean group = mGroups.get(position);
        holder.mAvatar.setImage(group.groupAvatar);
        holder.mName.setText(group.groupName);
        // A count of 25 shows as "25人".
        holder.mCount.setText(group.memberCount + "人");
        holder.mJoin.setText(group.joined == 1 ? "已加入" : "加入");
        holder.mJoin.setEnabled(group.joined != 1);
        // A new listener is set on every bind, so the captured group is always the one this row
        // now shows.
        holder.mJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroupJoinClickListener != null) {
                    mGroupJoinClickListener.onJoinGroupClick(group.groupId);
                }
                // The listener runs before the request starts, whatever the request's outcome.
                join(group);
            }
        });
    }

    private void join(final HometownGroupBean group) {
        NetHandler.getInst().joinHometownGroup(group.groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HometownGroupBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        ToastUtil.showMessageInCenter(TPApplication.getAppContext(), "加入失败，请重试");
                    }

                    @Override
                    public void onNext(HometownGroupBean joined) {
                        // Finds the row by the bean the tap captured; if the list was replaced in
                        // the meantime, the index is -1 and only the event is posted.
                        int index = mGroups.indexOf(group);
                        if (index >= 0) {
                            // The server's bean takes the old one's place, so the rebind shows its
                            // joined state and member count.
                            mGroups.set(index, joined);
                            notifyItemChanged(index);
                        }
                        RxBus.getIns().post(new JoinGroupEvent(joined.groupId));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final ContactPhotoView mAvatar;
        final TextView mName;
        final TextView mCount;
        final TextView mJoin;

        GroupHolder(View itemView) {
            super(itemView);
            mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_zone_group_avatar);
            mName = (TextView) itemView.findViewById(R.id.holder_zone_group_name);
            mCount = (TextView) itemView.findViewById(R.id.holder_zone_group_count);
            mJoin = (TextView) itemView.findViewById(R.id.holder_zone_group_join);
        }
    }
}
