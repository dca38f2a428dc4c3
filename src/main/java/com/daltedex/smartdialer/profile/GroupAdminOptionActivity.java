/*
 * Screen a group's manager opens on a member in order to remove that member. It needs a
 * ProfileExtra under "extra" and closes at once without one. The remove button sends the group and
 * user ids through ProfileNetworkUtil. On success the screen shows a toast and closes; on failure
 * the button is re-enabled and the failure is reported.
 */
package com.daltedex.smartdialer.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.personalprofile.ProfileExtra;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;

/**
 * What a group's manager can do to a member, reached from the member's profile: remove the member
 * from the group at the server.
 */
public class GroupAdminOptionActivity extends TPBaseActivity {
    private ProfileExtra mExtra;

    public static Intent getStartIntent(ProfileExtra extra) {
        // The intent carries only the Parcelable extra; the caller supplies the context it is
        // started from.
        Intent intent = new Intent(TPApplication.getAppContext(), GroupAdminOptionActivity.class);
        intent.putExtra("extra", extra);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExtra = getIntent().getParcelableExtra("extra");
        // Returns before setContentView, so no click handler can dereference a null extra.
        if (mExtra == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_group_admin_option);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.group_admin_option_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled until the reply arrives, so a second tap can't send a second remove
                // request.
                v.setEnabled(false);
                ProfileNetworkUtil.removeGroupMember(mExtra.groupId, mExtra.userId, new HttpClientWrapper.RequestCallback() {
                    @Override
                    public void successCallback(String result) {
                        ToastUtil.showMessageInCenter(GroupAdminOptionActivity.this, "已移出本群");
                        finish();
                    }

                    @Override
                    public void failedCallback(int error, int errorCode) {
                        // Only a failure turns the button back on; on success the screen closes.
                        v.setEnabled(true);
                        // An error of -1 shows the network-error message; every other value shows
                        // the general failure message.
                        ToastUtil.showMessageInCenter(GroupAdminOptionActivity.this, error == -1 ? "网络错误" : "操作失败");
                    }
                });
            }
        });
    }
}
