/*
 * Renders one task-center treasure-box row from a TaskBean and handles its action button.
 * bindHolder colors the title, award, action and divider from the status code (100, 200 or 400)
 * and records the box type in the shared TaskCenterManage. A tap on a claimable box either asks
 * HometownRewardPresenter for the award or opens FancyBrowserVideoActivity. The presenter's result
 * callback then shows a red-packet fragment through the FragmentManager supplied by
 * setFragmentManager.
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
import com.daltedex.smartdialer.hometown.fragments.TaskCenterBoxRedpacketFragment;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.handler.VideoTaskManager;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.presenter.HometownRewardPresenter;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownRewardStatusBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;
import com.daltedex.smartdialer.usage.StatRecorder;

public class HolderTaskCenterBox extends HolderBase<TaskBean> implements View.OnClickListener, HometownRewardContract.IHometownRewardView {

	private final TextView mTitleTv;
	private final TextView mAwardTv;
	private final TextView mActionTv;
	private final View mTopDivider;
	private Context mContext;
	private TaskBean mTaskBean;
	private FragmentManager mFragmentManager;
	private HometownRewardPresenter mHometownRewardPresenter;

	/**
	 * Must be called before a successful award result arrives, since onApplyHometownAwardResult
	 * adds its fragment through this manager.
	 */
	public void setFragmentManager(FragmentManager fragmentManager) {
		this.mFragmentManager = fragmentManager;
	}

	public HolderTaskCenterBox(View itemView) {
		super(itemView);
		mTopDivider = itemView.findViewById(R.id.holder_task_center_box_top_divider);
		mTitleTv = (TextView)itemView.findViewById(R.id.holder_task_center_box_title);
		mAwardTv =  (TextView)itemView.findViewById(R.id.holder_task_center_box_award);
		mActionTv = (TextView)itemView.findViewById(R.id.holder_task_center_box_action);
		mContext = itemView.getContext();
		// Only the action text is clickable, and taps elsewhere on the row do nothing here.
		mActionTv.setOnClickListener(this);
	}

	@Override
	public void bindHolder(TaskBean taskBean) {
		super.bindHolder(taskBean);
		TLog.i(TAG, "bindHolder taskBean = [%s]", taskBean);
		mTaskBean = taskBean;
		mTitleTv.setText(taskBean.title);
		mAwardTv.setText(taskBean.addOn);
		mActionTv.setText(taskBean.statusDesc);
		// Any status other than 100, 400 or 200 leaves colors and background as they were, so a
		// recycled row keeps the look of its previous task.
		if(taskBean.status == 100) {//未完成
			mTitleTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_900));
			mAwardTv.setTextColor(mContext.getResources().getColor(R.color.task_center_light_color));
			mActionTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.white));
			mActionTv.setBackground(mContext.getResources().getDrawable(R.drawable.selector_bg_task_center_open_box));
			mTopDivider.setBackgroundColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_50));
		} else if (taskBean.status == 400) { //已领取完,灰;
			mTitleTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_200));
			mAwardTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_200));
			mActionTv.setTextColor(mContext.getResources().getColor(R.color.task_center_light_color));
			// With the background removed, a claimed box's action shows as plain text with no
			// button shape.
			mActionTv.setBackground(null);
			mTopDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_light_color));
		} else if (taskBean.status == 200) { //可领取
			mTitleTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.grey_900));
			mAwardTv.setTextColor(mContext.getResources().getColor(R.color.task_center_light_color));
			mActionTv.setTextColor(mContext.getResources().getColor(com.daltedex.battery.R.color.white));
			mActionTv.setBackground(mContext.getResources().getDrawable(R.drawable.selector_task_center_item_can_receive_btn_bg));
			mTopDivider.setBackgroundColor(mContext.getResources().getColor(R.color.task_center_light_color));
		}
		// Each bind overwrites this value, so after a list is bound the manager holds the type of
		// the last box bound.
		TaskCenterManage.getInstance().setBoxRewardType(taskBean.type);
	}

	@Override
	public void onClick(View v) {
		// Guards against taps that arrive before the first bind.
		if(mTaskBean == null) {
			return;
		}
		if(mTaskBean.status == 200) {
			// The award is claimed directly only when this box's type equals the can-receive
			// type. Otherwise FancyBrowserVideoActivity opens instead.
			if(TextUtils.equals(mTaskBean.type , TaskCenterManage.getInstance().getCanReceiveType())) {
				// Created on the first claim and reused for later ones, with this row as the view
				// that receives results.
				if(mHometownRewardPresenter == null) {
					mHometownRewardPresenter = new HometownRewardPresenter(this);
				}
				mHometownRewardPresenter.applyHometownAward(mTaskBean.type);
			} else {
				FancyBrowserVideoActivity.start(TPApplication.getAppContext(),null,SourceType.TASK_CENTER);
			}
		} else if(mTaskBean.status == 100){
			// Status 400 gets no message, and only the stat below is recorded.
			ToastUtil.showMessage(mContext, "完成所有观看任务才可开启宝箱哦");
		}
		// Recorded for every status and keyed by box type, so a box of type "3" is recorded as
		// "task_center_item_click_3".
		StatRecorder.record("path_hometown", "hometown_behaviour_2", "task_center_item_click_"+ mTaskBean.type);
	}

	@Override
	public void onApplyHometownAwardResult(HometownReceiveRewardBean hometownReceiveRewardBean) {
		TLog.i(TAG, "onApplyHometownAwardResult hometownReceiveRewardBean = [%s]", hometownReceiveRewardBean);
		TaskCenterBoxRedpacketFragment fragment = TaskCenterBoxRedpacketFragment.newInstance(
                hometownReceiveRewardBean, null, HolderTaskCenterBox.class.getSimpleName());
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state, at the cost of the fragment not being restored.
		mFragmentManager.beginTransaction().add(fragment, TaskCenterBoxRedpacketFragment.class.getSimpleName()).commitAllowingStateLoss();
		// Passes the same reward bean to VideoTaskManager after the fragment has been queued.
		VideoTaskManager.getInstance().notifyVideoTask(hometownReceiveRewardBean);
	}

    /**
     * This row does not use award status, so the callback is empty.
     */
    @Override
    public void onHometownAwardStatusResult(HometownRewardStatusBean hometownRewardStatusBean) {

    }

    @Override
    public void onUnableReceiveAward(String message) {
        // message is shown as the toast text as it is.
        ToastUtil.showMessage(mContext, message);
    }

	/**
	 * This row does not use extra task-center info, so the callback is empty.
	 */
	@Override
	public void onTaskCenterExtraInfoResult(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {

	}
}
