/*
 * Hosts the settings page. It builds a SettingsMainConfig, wraps it in a SettingsCommonPage that
 * fills the container, and then lets the config fill the page. Resume, back presses and activity
 * results all go to the same config, so mConfig has to be set in onCreate before any of them runs.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltedex.smartdialer.TPBaseActivity;
import com.zenvafen.matrix_battery.R;

/**
 * The settings page: the main settings' cells under the title bar.
 */
public class SettingsCommonActivity extends TPBaseActivity {
    private ICustomConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_settings_common);
        findViewById(R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Created before the page because the page constructor takes it; runCustomConfig is called
        // only after the page has been added to the layout.
        mConfig = new SettingsMainConfig();
        SettingsCommonPage page = new SettingsCommonPage(this, mConfig);
        ((ViewGroup) findViewById(R.id.settings_page_container)).addView(page,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mConfig.runCustomConfig(page, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mConfig.onResume();
    }

    @Override
    public void onBackPressed() {
        // The config gets the first chance; only when it returns false does the activity handle
        // back as usual.
        if (!mConfig.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mConfig.onActivityResult(requestCode, resultCode, data);
    }
}
