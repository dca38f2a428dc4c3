/*
 * Each button opens one system grant page; because onResume checks again on every return from such
 * a page, the screen closes itself as soon as the last grant is in place.
 */
package com.daltedex.permission.accessibilitypermission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.daltedex.permission.utils.callershow.CallerShowUtils;
import com.zenvafen.matrix_battery.R;

/**
 * Leads the user to the system pages that grant what CallerShowUtils checks; it closes once all
 * is granted.
 */
public class AccessibilityPermissionProcessHaiLaiDianActivity extends Activity implements View.OnClickListener {

    /**
     * Opens the guide as a new screen on top of the given activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccessibilityPermissionProcessHaiLaiDianActivity.class));
    }

    /**
     * The same guide, opened from the settings page.
     */
    public static void start(Activity activity, boolean fromSettings) {
        start(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_process);
        findViewById(R.id.permission_write_settings).setOnClickListener(this);
        findViewById(R.id.permission_notification_policy).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first show, so a user who already granted both sees the screen close
        // at once.
        if (CallerShowUtils.allPermissionAllow(this)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.permission_write_settings) {
            // The package URI opens this app's own entry rather than the list of all apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
        } else if (v.getId() == R.id.permission_notification_policy) {
            // This page takes no package, so the user must find the app in its list.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }
}
