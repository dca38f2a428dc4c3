/*
 * Step two of the profile guide. onCreateView wires the gender group, the age-group group and the
 * hometown field so that any change rechecks whether Ensure is enabled. onActivityCreated reads
 * the UserMetaInfo from the arguments, preselects what it already holds and records a show event
 * tagged with the source. A tap on Ensure writes the three answers back into that same object,
 * sends it to ProfileManager and finishes the host activity.
 */
package com.daltedex.smartdialer.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.usage.StatRecorder;

/**
 * Step two of the profile guide: gender, age group and hometown. Ensure sends them and ends the
 * guide.
 */
public class CompleteProfileStepTwoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onActivityCreated, not in onCreateView. If it is null the form stays unfilled and
     * Ensure taps do nothing.
     */
    private UserMetaInfo mUserMetaInfo;
    private RadioGroup mGender;
    private RadioGroup mAgegroup;
    private EditText mHometown;
    private TextView mEnsure;

    /**
     * @param source "direct" when the guide opens on this step, "step_one" after step one
     */
    public static CompleteProfileStepTwoFragment newInstance(UserMetaInfo userMetaInfo, String source) {
        CompleteProfileStepTwoFragment fragment = new CompleteProfileStepTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userMetaInfo", userMetaInfo);
        bundle.putString("source", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_complete_profile_step_two, container, false);
        mGender = (RadioGroup) view.findViewById(R.id.frag_complete_profile_step_two_gender);
        mAgegroup = (RadioGroup) view.findViewById(R.id.frag_complete_profile_step_two_agegroup);
        mHometown = (EditText) view.findViewById(R.id.frag_complete_profile_step_two_hometown);
        mEnsure = (TextView) view.findViewById(R.id.frag_complete_profile_step_two_ensure);
        mEnsure.setOnClickListener(this);
        // One listener serves both groups, since either change reruns the same check.
        RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateEnsure();
            }
        };
        mGender.setOnCheckedChangeListener(checked);
        mAgegroup.setOnCheckedChangeListener(checked);
        // Only afterTextChanged matters; the other two methods are required by the interface.
        mHometown.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateEnsure();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserMetaInfo = (UserMetaInfo) getArguments().getSerializable("userMetaInfo");
        // Without info nothing is preselected and no show event is recorded. Ensure keeps the
        // layout's state until the user changes a field.
        if (mUserMetaInfo == null) {
            return;
        }
        // Any other gender value, including null, leaves both buttons unchecked.
        if (TextUtils.equals(mUserMetaInfo.userGender, "male")) {
            mGender.check(R.id.frag_complete_profile_step_two_male);
        } else if (TextUtils.equals(mUserMetaInfo.userGender, "female")) {
            mGender.check(R.id.frag_complete_profile_step_two_female);
        }
        // Age groups are matched by the button's visible text, so the layout text must equal the
        // stored value exactly. onClick later stores that same text back.
        for (int i = 0; i < mAgegroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) mAgegroup.getChildAt(i);
            if (TextUtils.equals(button.getText(), mUserMetaInfo.agegroup)) {
                mAgegroup.check(button.getId());
            }
        }
        // Prefers the public hometown and falls back to the self-only one when the public one is
        // empty.
        mHometown.setText(TextUtils.isEmpty(mUserMetaInfo.hometownAllSee) ? mUserMetaInfo.hometownSelfSee : mUserMetaInfo.hometownAllSee);
        // Sets Ensure's state explicitly once preselection is done, instead of relying on the
        // listeners having fired.
        updateEnsure();
        // The event name follows the source argument: "direct" gives step_two_show_direct.
        StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                "step_two_show_" + getArguments().getString("source"));
    }

    private void updateEnsure() {
        // -1 means no selection in a RadioGroup. The hometown counts only if it has a non-space
        // character, so "  " keeps Ensure disabled.
        mEnsure.setEnabled(mGender.getCheckedRadioButtonId() != -1 && mAgegroup.getCheckedRadioButtonId() != -1
                && mHometown.getText().toString().trim().length() > 0);
    }

    @Override
    public void onClick(View v) {
        // Continues only for the Ensure view and only when info was loaded.
        if (v.getId() != R.id.frag_complete_profile_step_two_ensure || mUserMetaInfo == null) {
            return;
        }
        // Ensure is enabled only when a gender is checked. Any checked id other than the male
        // button is written as "female".
        mUserMetaInfo.userGender = mGender.getCheckedRadioButtonId() == R.id.frag_complete_profile_step_two_male ? "male" : "female";
        // The lookup relies on an age group being checked, which is required for Ensure to be
        // enabled.
        mUserMetaInfo.agegroup = ((RadioButton) mAgegroup.findViewById(mAgegroup.getCheckedRadioButtonId())).getText().toString();
        // Always stored as the public hometown, trimmed, even when the field was filled from the
        // self-only value.
        mUserMetaInfo.hometownAllSee = mHometown.getText().toString().trim();
        TLog.i(TAG, "onClick : userMetaInfo=[%s]", mUserMetaInfo);
        ProfileManager.getInst().updateUserInfo(mUserMetaInfo);
        // If the host is already gone, only the finish is skipped; the update has already been
        // sent.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
