/*
 * Checks the permission prompt raised when the main tab screen starts. Building TPDTabActivity
 * starts the prompt only while permissions are missing. The prompt's setting button leads to a
 * per-permission page, and that page finishes once everything is granted and it resumes.
 */
package com.daltedex.battery;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.TextView;

import com.daltedex.battery.ui.DialogPremissionActivity;
import com.daltedex.permission.accessibilitypermission.AccessibilityPermissionProcessHaiLaiDianActivity;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launchMainScreen() {
        Device.battery(app, 64, 0, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        Robolectric.buildActivity(TPDTabActivity.class).setup();
        // Returns null when the tab screen started nothing, which is how the full-grant test tells
        // that no prompt was raised.
        return shadowOf(app).getNextStartedActivity();
    }

    private void grantAll() {
        // Covers the two grants the prompt reacts to in these tests: write-settings and
        // notification-policy access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    @Test
    public void missingPermissionsLeadToTheSettingsPages() {
        DialogPremissionActivity dialog = Robolectric.buildActivity(DialogPremissionActivity.class, launchMainScreen()).setup().get();
        assertEquals("l", ((TextView) dialog.findViewById(R.id.repair_icon)).getText().toString());
        dialog.findViewById(R.id.text_setting).performClick();
        assertTrue(dialog.isFinishing());

        ActivityController<AccessibilityPermissionProcessHaiLaiDianActivity> process = Robolectric.buildActivity(
                AccessibilityPermissionProcessHaiLaiDianActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        process.get().findViewById(R.id.permission_write_settings).performClick();
        // The write-settings row sends the user to the system's manage-write-settings page and
        // keeps the process page open for their return.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(process.get().isFinishing());

        grantAll();
        // Pausing and resuming stands in for the return from settings. The page checks the grants
        // again on resume and finishes now that both are held.
        process.pause().resume();
        assertTrue(process.get().isFinishing());
    }

    @Test
    public void noDialogOnceAllIsGranted() {
        grantAll();
        assertNull(launchMainScreen());
    }

    @Test
    public void closeButtonOnlyCloses() {
        DialogPremissionActivity dialog = Robolectric.buildActivity(DialogPremissionActivity.class, launchMainScreen()).setup().get();
        dialog.findViewById(R.id.image_off).performClick();
        assertTrue(dialog.isFinishing());
        // Null here shows that the close button started no settings page, unlike the setting
        // button.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
