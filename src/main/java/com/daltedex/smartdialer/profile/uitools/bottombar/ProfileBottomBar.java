/*
 * Shows a profile's bottom bar with a follow button and a chat entry, and hides the bar when the
 * bottom item is missing, empty or marked as host. onInfoChanged is the entry point: it reads the
 * BottomItem from the profile manager, rebuilds both buttons only when the item reports an update,
 * and then resets the manager's bottom status. A follow click sends a request through
 * ProfileNetworkUtil using the shared mFollowCallback. That callback writes the returned state
 * back into the same BottomItem, redraws the button, notifies FollowManager and broadcasts a
 * follow-info change that ProfileFansView listens for. init must run before onInfoChanged because
 * it binds every view field.
 */
package com.daltedex.smartdialer.profile.uitools.bottombar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.andes.actionmanager.engine.PeerInfo;
import com.daltedex.andes.chat.ChatUtil;
import com.daltedex.andes.chat.module.ChatEntryParam;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.profile.model.BottomItem;
import com.daltedex.smartdialer.profile.uitools.ProfileBaseLayout;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.widget.TDialog;

public class ProfileBottomBar extends ProfileBaseLayout {
    /**
     * Clickable follow container, disabled while a request or a confirmation dialog is pending so
     * repeated taps cannot send a second request.
     */
    private View mFollowView;
    private View mChatView;
    /**
     * Icon glyph and label inside mFollowView, restyled by setupFollowView for each followType.
     */
    private TextView mFollowIcon;
    private TextView mFollowText;
    private static final String TAG = "ProfileBottomBar";

    public ProfileBottomBar(Context context) {
        super(context);
    }

    public ProfileBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Inflates the layout into this view; every findViewById below depends on it, so the view
        // fields stay null until init runs.
        inflate(getContext(), R.layout.profile_bottom, this);
        mFollowView = findViewById(R.id.follow);
        mFollowIcon = (TextView) mFollowView.findViewById(R.id.follow_icon);
        mFollowText = (TextView) mFollowView.findViewById(R.id.follow_content);
        mChatView = findViewById(R.id.chat);
        TextView chatIcon = (TextView) mChatView.findViewById(R.id.chat_icon);
        // Only the chat icon's typeface is fixed here, because the follow icon's typeface changes
        // with followType in setupFollowView.
        chatIcon.setTypeface(TouchPalTypeface.ICON4_V6);
    }

    @Override
    protected void onInfoChanged() {
        BottomItem item = mMainTabDelegate.getProfileManager().getBottomItem();
        // A null, empty or host item hides the bar, while a visible item that is not marked
        // updated keeps its current styling and listeners untouched.
        if (item == null || item.isEmpty() || item.isHost) {
            setVisibility(GONE);
        } else if (item.isUpdated()) {
            setVisibility(VISIBLE);
            setupFollowView(item);
            setupChatView(item);
        }
        // Runs on every branch, including the hidden and unchanged ones, after the views have read
        // the item.
        mMainTabDelegate.getProfileManager().resetBottomStatus();
    }

    @Override
    protected void destroy() {

    }

    /**
     * Shared by the direct follow path and the confirmed unfollow path; both outcomes re-enable
     * the button that the click disabled.
     */
    private HttpClientWrapper.RequestCallback mFollowCallback = new HttpClientWrapper.RequestCallback() {

        @Override
        public void successCallback(String result) {
            mFollowView.setEnabled(true);
            JSONObject json = JSON.parseObject(result);
            // Only a response carrying has_followed changes state. The value replaces followType
            // on the manager's BottomItem and setupFollowView redraws from it, so the next click
            // reads the new state; without the key the button is re-enabled but keeps its old
            // look.
            if (json.containsKey("has_followed")) {
                int followed = json.getInteger("has_followed");
                mMainTabDelegate.getProfileManager().getBottomItem().followType = followed;
                setupFollowView(mMainTabDelegate.getProfileManager().getBottomItem());
                FollowManager.getInstance().notifyFollowStatusChangeEvent(mMainTabDelegate.getProfileManager().getBottomItem().followType, mMainTabDelegate.getProfileManager().getUserId());
                // ProfileFansView registers for this action and refetches its fans count when it
                // arrives.
                sendFollowInfoChangedBroadcast();
            }
        }

        @Override
        public void failedCallback(int error, int errorCode) {
            mFollowView.setEnabled(true);
            // followType is left unchanged on failure, so the button still shows the last known
            // state and the user can tap again.
            ToastUtil.showMessageInCenter(getContext(), "网络错误");
        }
    };

    /**
     * Maps followType 0, 1 and 2 to a typeface, glyph and colours; any other value keeps the
     * previous styling but still installs the click listener.
     */
    private void setupFollowView(final BottomItem bottomItem) {
        switch (bottomItem.followType) {
            case 0:
                mFollowIcon.setTypeface(TouchPalTypeface.ICON1_V6);
                mFollowIcon.setText("w");
                mFollowIcon.setTextColor(getResources().getColor(com.daltedex.battery.R.color.light_blue_500));
                mFollowText.setText("关注");
                mFollowText.setTextColor(getResources().getColor(com.daltedex.battery.R.color.light_blue_500));
                break;
            case 1:
                mFollowIcon.setTypeface(TouchPalTypeface.ICON1_V6);
                mFollowIcon.setText("H");
                mFollowIcon.setTextColor(getResources().getColor(com.daltedex.battery.R.color.grey_400));
                mFollowText.setText("已关注");
                mFollowText.setTextColor(getResources().getColor(com.daltedex.battery.R.color.grey_400));
                break;
            case 2:
                mFollowIcon.setTypeface(TouchPalTypeface.ICON4_V6);
                mFollowIcon.setText("t");
                mFollowIcon.setTextColor(getResources().getColor(com.daltedex.battery.R.color.grey_400));
                mFollowText.setText("互相关注");
                mFollowText.setTextColor(getResources().getColor(com.daltedex.battery.R.color.grey_400));
                break;
        }
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowView.setEnabled(false);
                // Reads followType from the manager at click time rather than from the bottomItem
                // captured above, so a state already written back by mFollowCallback is used. Only
                // 0 sends a follow; 1, 2 or any other value takes the unfollow path.
                final boolean follow = (mMainTabDelegate.getProfileManager().getBottomItem().followType == 0);
                if (!follow) {
                    // unfollowing asks for confirmation first
                    final TDialog dialog = TDialog.getDefaultDialog(getContext(), 2, R.string.bibi_bibi_hint, R.string.cancel_follow);
                    ((TextView) dialog.getContainer().findViewById(com.daltedex.battery.R.id.msg)).setGravity(Gravity.CENTER);
                    dialog.setOnNegativeBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Cancelling sends no request and so gets no callback, so the button
                            // has to be re-enabled here.
                            mFollowView.setEnabled(true);
                        }
                    });
                    dialog.setOnPositiveBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // follow is false on this path, so this requests an unfollow, and
                            // mFollowCallback re-enables the button when it finishes.
                            ProfileNetworkUtil.handleFollowState(follow, mMainTabDelegate.getProfileManager().getUserId(), "profile", mFollowCallback);
                        }
                    });
                    dialog.show();
                } else {
                    ProfileNetworkUtil.handleFollowState(follow, mMainTabDelegate.getProfileManager().getUserId(), "profile", mFollowCallback);
                }
            }
        });
    }

    private void setupChatView(final BottomItem bottomItem) {
        mChatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remaps source codes 8 and 10 to 108 and 110 before opening the chat; any other
                // value passes through unchanged, for example 3 stays 3.
                int from = mMainTabDelegate.getProfileManager().getFrom();
                if (from == 8) {
                    from = 108;
                } else if (from == 10) {
                    from = 110;
                    // Only the 10 case records a usage statistic.
                    StatRecorder.record("EV_PROFILE", "EV_PROFILE_CLICK", "send_msg_nearby_fellow_townsman");
                }
                ChatEntryParam param = ChatEntryParam.newInstance(PeerInfo.generatePeerInfo(bottomItem.userId), from);
                // The skill id is set on the entry param after it is created, so the chat panel
                // receives both the peer and the skill.
                param.skillId = bottomItem.skillId;
                TLog.i(TAG, "setupChatView : param=[%s]", param);
                ChatUtil.startChatPanel(param);
            }
        });
    }

    /**
     * ProfileFansView registers for this exact action string, so the two values must match.
     */
    private void sendFollowInfoChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.daltedex.smartdialer.voiceactor.follow_info_changed");
        TPApplication.getAppContext().sendBroadcast(intent);
    }
}
