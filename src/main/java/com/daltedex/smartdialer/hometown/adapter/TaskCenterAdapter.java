/*
 * Lays out the task center as one RecyclerView: position 0 is always the title row, and position p
 * (p ≥ 1) shows mTasks[p-1], as a box row when its type is "box" and as a numbered item row
 * otherwise. setData replaces the list and redraws everything. onCreateViewHolder keeps every
 * title holder it makes, so that release can later unregister them from TaskCenterManage's barrage
 * listeners. Item and box holders get the adapter's FragmentManager when they are created, not
 * when they are bound.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.holder.HolderTaskCenterBox;
import com.daltedex.smartdialer.hometown.holder.HolderTaskCenterItem;
import com.daltedex.smartdialer.hometown.holder.HolderTaskCenterTitle;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The task center's rows: the barrage line on top, then the tasks in order (numbered), and the
 * treasure box ("box") as its own row.
 */
public class TaskCenterAdapter extends RecyclerView.Adapter<HolderBase<TaskBean>> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_BOX = 2;
    public static final String TYPE_BOX_TASK = "box";

    private final FragmentManager mFragmentManager;
    private final List<TaskBean> mTasks = new ArrayList<>();
    private final List<HolderTaskCenterTitle> mTitleHolders = new ArrayList<>();

    public TaskCenterAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * A null list leaves only the title row, since getItemCount always adds one for it.
     */
    public void setData(List<TaskBean> tasks) {
        mTasks.clear();
        if (tasks != null) {
            mTasks.addAll(tasks);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        }
        // Positions are shifted by one for the title; for example, with tasks [A, box, B],
        // position 2 reads mTasks[1] and becomes TYPE_BOX.
        return TYPE_BOX_TASK.equals(mTasks.get(position - 1).type) ? TYPE_BOX : TYPE_ITEM;
    }

    @Override
    public HolderBase<TaskBean> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            HolderTaskCenterTitle title = new HolderTaskCenterTitle(inflater.inflate(R.layout.holder_task_center_title, parent, false));
            // Kept so release can reach every title holder ever created, including ones the
            // RecyclerView has since recycled.
            mTitleHolders.add(title);
            return title;
        }
        if (viewType == TYPE_BOX) {
            HolderTaskCenterBox box = new HolderTaskCenterBox(inflater.inflate(R.layout.holder_task_center_box, parent, false));
            box.setFragmentManager(mFragmentManager);
            return box;
        }
        HolderTaskCenterItem item = new HolderTaskCenterItem(inflater.inflate(R.layout.holder_task_center_item, parent, false));
        item.setFragmentManager(mFragmentManager);
        return item;
    }

    @Override
    public void onBindViewHolder(HolderBase<TaskBean> holder, int position) {
        if (position == 0) {
            // The title row has no task of its own, so it is bound with null.
            holder.bindHolder(null);
            return;
        }
        TaskBean task = mTasks.get(position - 1);
        if (holder instanceof HolderTaskCenterItem) {
            // Only item rows take a number; box rows are bound with the task alone.
            holder.bindHolder(task, orderOf(position - 1));
        } else {
            holder.bindHolder(task);
        }
    }

    /**
     * The number of a task among the numbered (non-box) tasks, from 1.
     */
    private int orderOf(int index) {
        int order = 0;
        for (int i = 0; i <= index; i++) {
            order += TYPE_BOX_TASK.equals(mTasks.get(i).type) ? 0 : 1;
        }
        return order;
    }

    @Override
    public int getItemCount() {
        return mTasks.size() + 1;
    }

    /**
     * The rows are done with: their barrage line stops listening.
     */
    public void release() {
        for (HolderTaskCenterTitle title : mTitleHolders) {
            TaskCenterManage.getInstance().unRegisterBarrageListener(title);
        }
        mTitleHolders.clear();
    }
}
