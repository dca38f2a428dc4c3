/*
 * Shows a list of reasons and sends a report made of the chosen reason's label and the content
 * from the Intent. It opens only when the Intent has a "content" extra and its "type" is
 * "PAGE_REPORT"; otherwise it finishes at once. Submit is enabled only while a reason is checked
 * and is disabled while a request is in flight, so one tap sends one report.
 */
package com.daltedex.andes.ui.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvafen.matrix_battery.R;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.profile.util.ProfileNetworkUtil;

/**
 * Reports what the extra "content" names ({"id":..,"from":..}) for a reason the user picks; the
 * server keeps the report.
 */
public class ProfileDetailReportActivity extends TPBaseActivity {
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = getIntent().getStringExtra("content");
        // Finishing before setContentView means nothing is shown when the extras are missing or
        // wrong.
        if (mContent == null || !"PAGE_REPORT".equals(getIntent().getStringExtra("type"))) {
            finish();
            return;
        }
        setContentView(R.layout.act_profile_report);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final RadioGroup reasons = (RadioGroup) findViewById(R.id.profile_report_reasons);
        final View submit = findViewById(R.id.profile_report_submit);
        submit.setEnabled(false);
        reasons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when the check is cleared, which disables submit again.
                submit.setEnabled(checkedId != -1);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason sent is the checked button's visible label; a button must be checked,
                // which the enabled state of submit ensures.
                String reason = ((RadioButton) reasons.findViewById(reasons.getCheckedRadioButtonId())).getText().toString();
                submit.setEnabled(false);
                ProfileNetworkUtil.report(mContent, reason, new HttpClientWrapper.RequestCallback() {
                    @Override
                    public void successCallback(String result) {
                        ToastUtil.showMessageInCenter(ProfileDetailReportActivity.this, "举报成功");
                        finish();
                    }

                    @Override
                    public void failedCallback(int error, int errorCode) {
                        // On failure submit is enabled again, so the user can retry with the same
                        // reason.
                        submit.setEnabled(true);
                        ToastUtil.showMessageInCenter(ProfileDetailReportActivity.this, "网络错误");
                    }
                });
            }
        });
    }
}
