/*
 * Loads the signed-in user's record from UserMetaInfoManager, shows its nickname and hometown for
 * editing, and on save hands the changed record to ProfileManager and closes. If no record is
 * stored, a new one holding only the user id is used, so saving still works.
 */
package com.daltedex.andes.ui.activity.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.profile.ProfileManager;

/**
 * The signed-in user edits the nickname and hometown of the own profile; save sends them to the
 * server.
 */
public class ProfileEditActivity extends TPBaseActivity {
    private UserMetaInfo mInfo;
    private EditText mNickname;
    private EditText mHometown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile_edit);
        String userId = ContactManager.getInst().getHostUserId();
        mInfo = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
        if (mInfo == null) {
            mInfo = new UserMetaInfo();
            mInfo.userId = userId;
        }
        mNickname = (EditText) findViewById(R.id.profile_edit_nickname);
        mHometown = (EditText) findViewById(R.id.profile_edit_hometown);
        mNickname.setText(mInfo.userNickname);
        // The public hometown is shown, or the self-only one when the public one is empty.
        mHometown.setText(TextUtils.isEmpty(mInfo.hometownAllSee) ? mInfo.hometownSelfSee : mInfo.hometownAllSee);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.profile_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String nickname = mNickname.getText().toString().trim();
        // A nickname that is empty after trimming is refused with a toast, and the screen stays
        // open.
        if (nickname.isEmpty()) {
            ToastUtil.showMessageInCenter(this, "昵称不能为空");
            return;
        }
        mInfo.userNickname = nickname;
        // The hometown edit is always stored as the public hometown, even when it was shown from
        // the self-only field.
        mInfo.hometownAllSee = mHometown.getText().toString().trim();
        ProfileManager.getInst().updateUserInfo(mInfo);
        // The screen closes right after the call; it does not wait for any result of
        // updateUserInfo.
        finish();
    }
}
