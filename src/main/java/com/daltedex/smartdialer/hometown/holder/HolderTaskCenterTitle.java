/*
 * Shows the scrolling barrage text at the top of the task center list. On construction the holder
 * registers itself with the TaskCenterManage singleton as a barrage listener and then posts a
 * TaskCenterEvent on RxBus. Each barrage string later delivered to onTaskCenterBarrage replaces
 * the text of the auto-scrolling view. Binding and unbinding only call the base class and log.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.view.View;

import com.zenvafen.matrix_battery.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.event.TaskCenterEvent;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.interfaces.ITaskCenterBarrageListener;
import com.daltedex.smartdialer.hometown.views.AutoScrollTextView;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.tools.RxBus;

public class HolderTaskCenterTitle extends HolderBase<TaskBean> implements ITaskCenterBarrageListener {

    private final AutoScrollTextView mAutoScrollTextView;

    public HolderTaskCenterTitle(View itemView) {
        super(itemView);

        mAutoScrollTextView = (AutoScrollTextView) itemView.findViewById(R.id.holder_task_center_top_vertical_rolling_view);
        // Registration comes before the event is posted, so the holder is already listening if a
        // barrage is reported in response.
        TaskCenterManage.getInstance().registerBarrageListener(this);

        TLog.i(TAG, "bindHolder post");
        RxBus.getIns().post(new TaskCenterEvent());
    }

    @Override
    public void bindHolder(TaskBean taskBean) {
        super.bindHolder(taskBean);
    }

    @Override
    public void unbindHolder() {
        super.unbindHolder();

        TLog.i(TAG, "unbindHolder !!!");
    }

    @Override
    public void onTaskCenterBarrage(String barrage) {
        TLog.i(TAG, "onTaskCenterBarrage barrage = [%s]", barrage);
        mAutoScrollTextView.setText(barrage);
    }
}
