/*
 * Fills three detail rows from the screen's ProfileUser on each info change. Each row is shown or
 * hidden by whether its value is present.
 */
package com.daltedex.smartdialer.profile.uitools.info;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.profile.model.ProfileUser;
import com.daltedex.smartdialer.profile.uitools.ProfileBaseLayout;

/**
 * The user's details on a profile: hometown, occupation and signature; a row without a value is
 * hidden.
 */
public class ProfileInfoView extends ProfileBaseLayout {
    private TextView mHometown;
    private TextView mOccupation;
    private TextView mSignature;

    public ProfileInfoView(Context context) {
        super(context);
    }

    public ProfileInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.profile_info, this);
        mHometown = (TextView) findViewById(R.id.profile_info_hometown);
        mOccupation = (TextView) findViewById(R.id.profile_info_occupation);
        mSignature = (TextView) findViewById(R.id.profile_info_signature);
    }

    @Override
    protected void onInfoChanged() {
        ProfileUser user = mMainTabDelegate.getProfileManager().getUser();
        // The hometown comes from the server's single hometown field, or, before any server
        // answer, from the meta-info choice in ProfileManager.
        show(mHometown, R.id.profile_info_hometown_row, user.hometown);
        show(mOccupation, R.id.profile_info_occupation_row, user.occupation);
        show(mSignature, R.id.profile_info_signature_row, user.signature);
    }

    /**
     * Hides the whole row, not just the value, so its label goes too. A null or "" text hides it,
     * and the text is still set so a later value shows correctly.
     */
    private void show(TextView value, int rowId, String text) {
        value.setText(text);
        findViewById(rowId).setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    protected void destroy() {
    }
}
