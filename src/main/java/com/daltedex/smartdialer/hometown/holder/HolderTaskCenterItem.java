/*
 * Renders one numbered row of the task center list and handles taps on its action label.
 * bindHolder fills the texts from the TaskBean, styles the row by its status code and creates a
 * fresh HometownRewardPresenter with this holder as its view. A tap on the action label either
 * asks that presenter for the reward or opens the video page. The presenter answers through the
 * IHometownRewardView callbacks below. The reward dialog is added through the FragmentManager
 * passed to setFragmentManager, so that setter must run before a reward result can arrive.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.hometown.FancyBrowserVideoActivity;
import com.daltedex.smartdialer.hometown.contract.HometownRewardContract;
import com.daltedex.smartdialer.hometown.fragments.TaskCenterRedpacketFragment;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.handler.VideoTaskManager;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.presenter.HometownRewardPresenter;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownRewardStatusBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;

/**
 * <p/> @Description 任务中心的任务项
 */
public class HolderTaskCenterItem extends HolderBase<TaskBean> implements View.OnClickListener, HometownRewardContract.IHometownRewardView {

    private final TextView mOrderTv;
    private final View mTopDivider;
    private final View mBottomDivider;
    private final TextView mTitleTv;
    private final TextView mAwardTv;
    private final TextView mExtraAwardTv;
    private final TextView mActionTv;
    /**
     * Last bound task; onClick reads its status and type, so a tap acts on whichever task was
     * bound most recently.
     */
    private TaskBean mTaskBean;
    private HometownRewardPresenter mHometownRewardPresenter;
    /**
     * Only set from outside through setFragmentManager; onApplyHometownAwardResult uses it to show
     * the red packet dialog.
     */
    private FragmentManager mFragmentManager;
    private Context mContext;

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager =fragmentManager;
    }

    public HolderTaskCenterItem(View itemView) {
        super(itemView);
        mOrderTv = (TextView) itemView.findViewById(R.id.holder_task_center_order);
        mTopDivider = itemView.findViewById(R.id.holder_task_center_top_divider);
        mBottomDivider = itemView.findViewById(R.id.holder_task_center_bottom_divider);
        mTitleTv = (TextView) itemView.findViewById(R.id.holder_task_center_title);
        mAwardTv = (TextView) itemView.findViewById(R.id.holder_task_center_award);
        mExtraAwardTv = (TextView) itemView.findViewById(R.id.holder_task_center_extra_award);
        mActionTv = (TextView) itemView.findViewById(R.id.holder_task_center_action);

        mContext = itemView.getContext();

        // Only the action label listens for taps; the rest of the row is not clickable through
        // this holder.
        mActionTv.setOnClickListener(this);
    }

    /**
     *
     * @param taskBean
     *          TaskBean
     * @param taskOrder
     *          int, the order
     */
    @Override
    public void bindHolder(TaskBean taskBean, Object taskOrder) {
        super.bindHolder(taskBean, taskOrder);
        TLog.i(TAG, "bindHolder taskBean = [%s]", taskBean);
        mTaskBean = taskBean;
        // taskOrder must be a boxed Integer, since the cast unboxes it: another type throws
        // ClassCastException and null throws NullPointerException. The number is shown as plain
        // text, so 3 becomes "3".
        int order = (int) taskOrder;

        mOrderTv.setText(order + "");
        mTitleTv.setText(taskBean.title);
        mAwardTv.setText(taskBean.content);
        mExtraAwardTv.setText(taskBean.addOn);
        mActionTv.setText(taskBean.statusDesc);

        //按任务状态码（400、100、200）设置各控件的样式
        if (taskBean.status == 400) {
            mOrderTv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_task_center_item_order_number_light));
            mTopDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_light_color));
            mBottomDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_light_color));
            mTitleTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_200));
            mAwardTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_200));
            mExtraAwardTv.setVisibility(View.INVISIBLE);
            mActionTv.setBackground(null);
            mActionTv.setTextColor(mContext.getResources().getColor(R.color.task_center_light_color));

        } else if (taskBean.status == 100){
            mOrderTv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_task_center_item_order_number_dark));
            mTopDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_dark_color));
            mBottomDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_dark_color));
            mTitleTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_200));
            mAwardTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_200));
            mExtraAwardTv.setVisibility(View.INVISIBLE);
            mActionTv.setBackground(mContext.getResources().getDrawable(R.drawable.selector_task_center_item_not_begin_btn_bg));
            mActionTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_200));

        } else if (taskBean.status == 200){
            // Status 200: the claimable state. The bottom divider stays dark while the top one
            // turns light. The extra award shows again after a recycled 400 or 100 row hid it.
            mOrderTv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_task_center_item_order_number_light));
            mTopDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_light_color));
            mBottomDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_dark_color));
            mTitleTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_900));
            mAwardTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_400));
            mExtraAwardTv.setVisibility(View.VISIBLE);
            mActionTv.setBackground(mContext.getResources().getDrawable(R.drawable.selector_task_center_item_can_receive_btn_bg));
            mActionTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.white));
        }

        // The first row has nothing above it, so its top divider is removed. Every other row shows
        // it again in case the view last held row 1.
        if (order == 1) {
            mTopDivider.setVisibility(View.GONE);
        } else {
            mTopDivider.setVisibility(View.VISIBLE);
        }

        // A new presenter is created on each bind and replaces the previous one; this holder is
        // the view that receives its results.
        mHometownRewardPresenter = new HometownRewardPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Only status 200 leads to a reward or a video. Status 100 shows a hint, and any other
        // status ignores the tap.
        if (mTaskBean.status == 200) {
            // When the task type matches the claimable type reported by the task center manager,
            // the reward is requested directly. The presenter is built here if no bind has created
            // one yet.
            if (TextUtils.equals(mTaskBean.type, TaskCenterManage.getInstance().getCanReceiveType())) {
                if (mHometownRewardPresenter == null) {
                    mHometownRewardPresenter = new HometownRewardPresenter(this);
                }
                mHometownRewardPresenter.applyHometownAward(mTaskBean.type);
            } else {
                // Other claimable tasks open the video page from the application context, tagged
                // with the task center source.
                FancyBrowserVideoActivity.start(TPApplication.getAppContext(), null, SourceType.TASK_CENTER);
            }
        } else if (mTaskBean.status == 100) {
            ToastUtil.showMessage(mContext, "先完成上一个任务，才能开始此任务哦~");
        }
    }

    @Override
    public void onApplyHometownAwardResult(HometownReceiveRewardBean hometownReceiveRewardBean) {
        TLog.i(TAG, "onApplyHometownAwardResult hometownReceiveRewardBean = [%s]", hometownReceiveRewardBean);

        TaskCenterRedpacketFragment taskCenterRedpacketFragment =
                TaskCenterRedpacketFragment.newInstance(hometownReceiveRewardBean, null, HolderTaskCenterItem.class.getSimpleName());

        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw; the dialog can then be lost if that state is
        // restored.
        mFragmentManager.beginTransaction().add(taskCenterRedpacketFragment, TaskCenterRedpacketFragment.class.getSimpleName()).commitAllowingStateLoss();

        VideoTaskManager.getInstance().notifyVideoTask(hometownReceiveRewardBean);
    }

    @Override
    public void onHometownAwardStatusResult(HometownRewardStatusBean hometownRewardStatusBean) {

    }

    @Override
    public void onUnableReceiveAward(String message) {
        ToastUtil.showMessage(mContext, message);
    }

    @Override
    public void onTaskCenterExtraInfoResult(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {

    }
}
