/*
 * Shows the task center from a TaskCenterAllTasksBean: onCreateView builds the timeline and the
 * task list, then binds any bean given to newInstance, and bindData can be called again later with
 * a newer bean. The bean is kept in a field, not in the arguments, so a fragment rebuilt by the
 * system starts empty until bindData is called.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.hometown.adapter.TaskCenterAdapter;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.views.TaskTimelineView;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterAllTasksBean;
import com.zenvafen.matrix_battery.R;

/**
 * The task center's page: the user's level and week of watching, then the task rows.
 */
public class TaskCenterFragment extends BaseFragment {
    private TaskCenterAllTasksBean mTasks;
    private TaskTimelineView mTimeline;
    private TaskCenterAdapter mAdapter;

    public static TaskCenterFragment newInstance(TaskCenterAllTasksBean tasks) {
        TaskCenterFragment fragment = new TaskCenterFragment();
        fragment.mTasks = tasks;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_task_center, container, false);
        mTimeline = (TaskTimelineView) root.findViewById(R.id.frag_task_center_timeline);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.frag_task_center_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TaskCenterAdapter(getChildFragmentManager());
        list.setAdapter(mAdapter);
        if (mTasks != null) {
            bindData(mTasks);
        }
        return root;
    }

    /**
     * Needs the views from onCreateView, because it writes to the timeline and the adapter; it
     * also stores canReceiveType in the shared TaskCenterManage singleton, where other code can
     * read it.
     */
    public void bindData(TaskCenterAllTasksBean tasks) {
        mTasks = tasks;
        TaskCenterManage.getInstance().setCanReceiveType(tasks.canReceiveType);
        mTimeline.bind(tasks.userLevelOverview);
        mAdapter.setData(tasks.allTasks);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released together with the view; the next onCreateView creates a new one.
        mAdapter.release();
    }
}
