/*
 * SettingsCommonActivity creates a config, builds a SettingsCommonPage with it and then calls
 * runCustomConfig. It later passes resume, back presses and activity results on to the config.
 * onBackPressed returning true stops the activity's own back handling.
 */
package com.daltedex.smartdialer.settingspage;

import android.app.Activity;
import android.content.Intent;

/**
 * What a settings page adds to the common page: its cells (a res/xml page) and its own logic.
 */
public interface ICustomConfig {
    void runCustomConfig(SettingsCommonPage page, Activity activity);

    void onSettingsChange(String key);

    int getPageResourceId();

    boolean getShouldInterceptStateChange(String key);

    boolean onBackPressed();

    void onClickChange(String key, Object value);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();
}
