package com.daltedex.smartdialer.settingspage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.RatePage;
import com.daltedex.smartdialer.tools.AppUpdateActivity;
import com.zenvafen.matrix_battery.R;

/**
 * The settings page: a cell for each of the app's settings screens.
 */
public class SettingsCommonActivity extends TPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_settings_common);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        openOnClick(R.id.settings_message_reminder, SettingsMessageReminder.class);
        openOnClick(R.id.settings_app_update, AppUpdateActivity.class);
        openOnClick(R.id.settings_rate, RatePage.class);
    }

    private void openOnClick(int cellId, final Class<?> screen) {
        findViewById(cellId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsCommonActivity.this, screen));
            }
        });
    }
}
