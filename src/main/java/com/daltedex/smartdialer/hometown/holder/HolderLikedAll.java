/*
 * Binds one liked-user entry to a list row: avatar, nickname, gender label, hometown, distance,
 * last online time, and a follow button seeded from the model. bindHolder keeps the model so a row
 * tap can open that user's profile, and so follow-status broadcasts from FollowManager can be
 * matched against its userId. The row registers with FollowManager when bound and unregisters when
 * unbound, so bind and unbind are expected to come in pairs.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.andes.utils.ClickUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.views.FollowView;
import com.daltedex.smartdialer.listener.IFollowStatusListener;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.LikedModel;
import com.daltedex.smartdialer.usage.StatRecorder;

public class HolderLikedAll extends HolderBase<LikedModel> implements View.OnClickListener, IFollowStatusListener {

	private Context mContext;
	private LikedModel mLikedModel;
	private final ContactPhotoView mAvatar;
	private final TextView mName;
	private final TextView mGender;
	private final TextView mHometown;
	private final TextView mDistance;
	private final TextView mOnlineTiem;
	private final FollowView mFollowView;

	public HolderLikedAll(View itemView) {
		super(itemView);
		mContext = itemView.getContext();
		mAvatar = (ContactPhotoView)itemView.findViewById(R.id.holder_liked_all_avatar);
		mName = (TextView)itemView.findViewById(R.id.holder_liked_all_nickname);
		mGender = (TextView)itemView.findViewById(R.id.holder_liked_all_gender);
		mHometown = (TextView)itemView.findViewById(R.id.holder_liked_all_hometown);
		mDistance = (TextView)itemView.findViewById(R.id.holder_liked_all_distance);
		mOnlineTiem = (TextView)itemView.findViewById(R.id.holder_liked_all_online_time);
		mFollowView = (FollowView)itemView.findViewById(R.id.holder_liked_all_follow);
		itemView.setOnClickListener(this);
	}

	@Override
	public void bindHolder(LikedModel model) {
		super.bindHolder(model);
		TLog.i(TAG, "bindHolder likedModel=[%s]", model);
		mLikedModel = model;

		mAvatar.setImage(model.avatar);
		mName.setText(model.nickName);
		// An empty or null gender shows nothing, "male" gives the first label, and any other
		// non-empty value gives the second.
		mGender.setText(TextUtils.isEmpty(model.gender) ? "" : TextUtils.equals(model.gender,"male") ? "男" : "女");
		mHometown.setText(model.hometowns);
		mDistance.setText(model.distance);
		mOnlineTiem.setText(model.lastOnlineTime);
		mFollowView.bindFollowStatusAndUserInfo(model.followed, model.userId);
		// Registering here makes FollowManager call onFollowStatusChange for follow changes made
		// anywhere, which keeps the button in step while the row is on screen.
		FollowManager.getInstance().registerFollowStatusListener(this);
	}

	@Override
	public void unbindHolder() {
		super.unbindHolder();
		FollowManager.getInstance().unRegisterFollowStatusListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap that ClickUtils judges too quick, using a 500 ms window, is ignored, so a double
		// tap does not open the profile twice.
		if(ClickUtils.isFastClick(500)) {
			return;
		}
		HometownTweetManager.getInst().enterProfile(mContext, mLikedModel.userId);
		StatRecorder.record("path_hometown", "hometown_behaviour_2", "liked all user item click");
	}

	@Override
	public void onFollowStatusChange(int status, String userId) {
		// Every registered row hears every change, so only the row whose bound userId matches
		// refreshes its button.
		if(com.daltedex.andes.utils.TextUtils.equals(userId, mLikedModel.userId)) {
			mFollowView.refreshFollowStatus(status);
		}
	}
}
