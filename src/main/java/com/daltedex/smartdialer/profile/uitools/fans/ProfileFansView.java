/*
 * Shows follow, fans and flower counts on a profile and opens the matching list screen when each
 * one is tapped. onInfoChanged reads the FansItem from the profile manager, redraws all three
 * counters only when the item is marked updated, and then resets the fans status. A
 * BroadcastReceiver keeps the counters current between refreshes. It is registered in init and
 * unregistered in destroy. A follow-info change triggers a fresh fetch of the fans count, and a
 * praise broadcast for the shown user increments the flower counter in place.
 */
package com.daltedex.smartdialer.profile.uitools.fans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.andes.utils.TextUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.nearby.NearbyLikeNewActivity;
import com.daltedex.smartdialer.profile.model.FansItem;
import com.daltedex.smartdialer.profile.uitools.ProfileBaseLayout;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;
import com.daltedex.smartdialer.voiceavtor.follow.MyFollowActivity;

public class ProfileFansView extends ProfileBaseLayout {
    private View mFollowView;
    private View mFansView;
    private View mFlowerView;

    private TextView mFollowNumberTv;
    private TextView mFansNumberTv;
    private TextView mFlowerNumberTv;
    private TextView mFlowerInfo;

    /**
     * destroy must only run after init, because unregistering a receiver that was never registered
     * makes Android throw IllegalArgumentException.
     */
    private FansReceiver mReceiver;

    public ProfileFansView(Context context) {
        super(context);
    }

    public ProfileFansView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileFansView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.profile_fans, this);
        mFollowView = findViewById(R.id.follow);
        mFansView = findViewById(R.id.fans);
        mFlowerView = findViewById(R.id.flower);
        mFollowNumberTv = (TextView) mFollowView.findViewById(R.id.follow_number);
        mFansNumberTv = (TextView) mFansView.findViewById(R.id.fans_number);
        mFlowerNumberTv = (TextView) mFlowerView.findViewById(R.id.flower_number);
        mFlowerInfo = (TextView) mFlowerView.findViewById(R.id.flower_info);
        mReceiver = new FansReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daltedex.smartdialer.voiceactor.follow_info_changed");
        filter.addAction("com.daltedex.walkietalkie.action.PROFILE_PRAISE");
        // Registered on the view's context, so the receiver stays live on that context until
        // destroy unregisters it.
        getContext().registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onInfoChanged() {
        FansItem item = mMainTabDelegate.getProfileManager().getFansItem();
        // Without the update flag, the counters and click listeners keep whatever the previous
        // refresh set.
        if (!item.isUpdated()) {
            return;
        }
        loadFollow(item);
        loadFans(item);
        loadFlower(item);
        // The reset comes after all three counters have read the item.
        mMainTabDelegate.getProfileManager().resetFansStatus();
    }

    @Override
    protected void destroy() {
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * A zero count is shown in grey and any other count in orange, for example 0 gives a grey "0"
     * and 5 an orange "5"; the click listener reads the user id at click time.
     */
    public void loadFollow(FansItem item) {
        if (item.followNumber == 0) {
            mFollowNumberTv.setTextColor(getResources().getColor(com.daltedex.battery.R.color.grey_600));
        } else {
            mFollowNumberTv.setTextColor(getResources().getColor(com.daltedex.battery.R.color.orange_800));
        }
        mFollowNumberTv.setText(String.valueOf(item.followNumber));
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFollowList(mMainTabDelegate.getProfileManager().getUserId());
            }
        });
    }

    /**
     * Uses the same colouring rule as loadFollow, applied to fansNumber.
     */
    public void loadFans(FansItem item) {
        if (item.fansNumber == 0) {
            mFansNumberTv.setTextColor(getResources().getColor(com.daltedex.battery.R.color.grey_600));
        } else {
            mFansNumberTv.setTextColor(getResources().getColor(com.daltedex.battery.R.color.orange_800));
        }
        mFansNumberTv.setText(String.valueOf(item.fansNumber));
        mFansView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFansList(mMainTabDelegate.getProfileManager().getUserId());
            }
        });
    }

    /**
     * Uses the same colouring rule as the other counters; the tap starts NearbyLikeNewActivity
     * from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    public void loadFlower(FansItem item) {
        if (item.flowerCount == 0) {
            mFlowerNumberTv.setTextColor(getResources().getColor(com.daltedex.battery.R.color.grey_600));
        } else {
            mFlowerNumberTv.setTextColor(getResources().getColor(com.daltedex.battery.R.color.orange_800));
        }
        mFlowerNumberTv.setText(String.valueOf(item.flowerCount));
        mFlowerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NearbyLikeNewActivity.getStartIntent(mMainTabDelegate.getProfileManager().getUserId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TPApplication.getAppContext().startActivity(intent);
            }
        });
    }

    /**
     * Handles the two actions registered in init, and updates only the visible TextViews, not the
     * FansItem held by the profile manager.
     */
    private class FansReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.daltedex.smartdialer.voiceactor.follow_info_changed".equals(intent.getAction())) {
                // Refetches only the fans count; the follow and flower counters are not changed by
                // this broadcast.
                ProfileNetworkUtil.getFans(mMainTabDelegate.getProfileManager().getUserId(), new HttpClientWrapper.RequestCallback() {
                    @Override
                    public void successCallback(String result) {
                        JSONObject response = JSONObject.parseObject(result);
                        // A response without a fans key leaves the displayed number as it is.
                        if (response.containsKey("fans")) {
                            int countFans = response.getInteger("fans");
                            mFansNumberTv.setText(String.valueOf(countFans));
                        }
                    }
                    @Override
                    public void failedCallback(int error, int errorCode) {
                        // A failure is only logged, and the previous count stays on screen.
                        TLog.e("ProfileFansView", "error : " + error + "  error code : " + errorCode);

                    }
                });
            } else if ("com.daltedex.walkietalkie.action.PROFILE_PRAISE".equals(intent.getAction())) {
                // Praise for any other user is ignored.
                if (TextUtils.equals(intent.getStringExtra("user_id"), mMainTabDelegate.getProfileManager().getUserId())) {
                    // Increments the number currently displayed, for example "4" becomes "5",
                    // which relies on the TextView holding the plain integer that loadFlower
                    // writes.
                    int currentNumber = Integer.valueOf(mFlowerNumberTv.getText().toString());
                    mFlowerNumberTv.setText(String.valueOf(currentNumber + 1));
                }
            }
        }
    }


    /**
     * The follow and fans lists share MyFollowActivity and differ only by pageType: 1 here and 2
     * in gotoFansList.
     */
    private void gotoFollowList(String userId) {
        // start follow list page
        Intent intent = new Intent(getContext(), MyFollowActivity.class);
        intent.putExtra("peerId_tag", userId);
        intent.putExtra("pageType", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void gotoFansList(String userId) {
        // start fans list page
        Intent intent = new Intent(getContext(), MyFollowActivity.class);
        intent.putExtra("peerId_tag", userId);
        intent.putExtra("pageType", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
