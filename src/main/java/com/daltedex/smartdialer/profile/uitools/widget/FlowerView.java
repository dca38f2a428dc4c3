package com.daltedex.smartdialer.profile.uitools.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.profile.uitools.ProfileBaseLayout;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;

/**
 * The flower button on another user's profile: sends the user a flower (a praise, once for each
 * user) at the server, then tells the app (action PROFILE_PRAISE with the user's id) so the flower
 * count goes up.
 */
public class FlowerView extends ProfileBaseLayout {
    /**
     * Broadcast action that the app receives to raise the flower count. Receivers must match this
     * exact string.
     */
    public static final String ACTION_PROFILE_PRAISE = "com.daltedex.walkietalkie.action.PROFILE_PRAISE";

    private View mButton;

    public FlowerView(Context context) {
        super(context);
    }

    public FlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.profile_flower, this);
        // Starts hidden until the first info change decides, so the button never flashes on the
        // host's own profile.
        setVisibility(GONE);
        mButton = findViewById(R.id.profile_flower_button);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFlower();
            }
        });
    }

    @Override
    protected void onInfoChanged() {
        // Hidden on the host's own profile and shown on everyone else's.
        setVisibility(mMainTabDelegate.getProfileManager().isHostProfile() ? GONE : VISIBLE);
    }

    private void sendFlower() {
        final String userId = mMainTabDelegate.getProfileManager().getUserId();
        // Disabled while the request runs, so a second tap cannot send a second praise. Both
        // callbacks enable it again.
        mButton.setEnabled(false);
        ProfileNetworkUtil.praise(userId, new HttpClientWrapper.RequestCallback() {
            @Override
            public void successCallback(String result) {
                mButton.setEnabled(true);
                // The count is not changed here. The broadcast carries the user's id under user_id
                // for whatever shows the count.
                Intent intent = new Intent(ACTION_PROFILE_PRAISE);
                intent.putExtra("user_id", userId);
                TPApplication.getAppContext().sendBroadcast(intent);
            }

            @Override
            public void failedCallback(int error, int errorCode) {
                // error -1 means ProfileNetworkUtil read no answer. Every other failure, including
                // a result code other than success, shows the already-sent message.
                mButton.setEnabled(true);
                // The server refuses a second flower to the same user.
                ToastUtil.showMessageInCenter(getContext(), error == -1 ? "网络错误" : "已经送过花了");
            }
        });
    }

    @Override
    protected void destroy() {
    }
}
