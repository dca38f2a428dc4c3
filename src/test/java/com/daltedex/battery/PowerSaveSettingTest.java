/*
 * Checks the power-saving mode screen. Tapping a mode's row writes device settings and
 * preferences, and tapping normal puts back what was in place before. setUp fixes a known baseline
 * (one-minute screen timeout, normal ringer, Bluetooth and Wi-Fi on, SIM ready) so every restored
 * value can be compared with it.
 */
package com.daltedex.battery;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.daltedex.battery.ui.DialogSureActivity;
import com.daltedex.battery.ui.PowerSaveSettingActivity;
import com.daltedex.battery.utils.PrefUtils;
import com.daltedex.battery.view.PowerSaveSettingItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() {
        // 60000 ms is the value the normal mode must return to, distinct from the 5000 and 30000
        // that the modes set.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        BluetoothAdapter.getDefaultAdapter().enable();
        wifi.setWifiEnabled(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    private PowerSaveSettingActivity open() {
        PowerSaveSettingActivity.start(app);
        return Robolectric.buildActivity(PowerSaveSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void tap(PowerSaveSettingActivity activity, int item) {
        // The click goes to the inner item_layout of each item view, the row that reacts to taps.
        activity.findViewById(item).findViewById(R.id.item_layout).performClick();
    }

    private static int screenOff(Application app) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    }

    @Test
    public void aModeAppliesItsSettingsAndNormalRestoresThem() throws Exception {
        PowerSaveSettingActivity activity = open();
        tap(activity, R.id.power_view_long_pattern);

        // Each preference is read with the opposite default, so the assertion fails if the key was
        // never written.
        assertEquals(true, PrefUtils.get("key_long_standby_mode", false));
        // isSetting marks that a mode has changed device settings; it is false again after normal.
        assertEquals(true, PrefUtils.get(PowerSaveSettingActivity.isSetting, false));
        assertEquals(5000, screenOff(app));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        tap(activity, R.id.power_view_normal_pattern);
        assertEquals(false, PrefUtils.get("key_long_standby_mode", true));
        assertEquals(60000, screenOff(app));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(false, PrefUtils.get(PowerSaveSettingActivity.isSetting, true));
    }

    @Test
    public void onlyOneModeIsOnAndSwitchingKeepsTheFirstRecord() throws Exception {
        PowerSaveSettingActivity activity = open();
        tap(activity, R.id.power_view_auto_save);
        // Auto save shortens the screen timeout to 30 seconds.
        assertEquals(30000, screenOff(app));
        tap(activity, R.id.power_view_long_pattern);

        assertFalse(((PowerSaveSettingItemView) activity.findViewById(R.id.power_view_auto_save)).isSelected());
        assertTrue(((PowerSaveSettingItemView) activity.findViewById(R.id.power_view_long_pattern)).isSelected());
        // Turning on another mode clears the first mode's flag, so only one mode flag is true at a
        // time.
        assertEquals(false, PrefUtils.get("key_intelligent_power_saving_mode", true));
        // wakeLock keeps the timeout from before the first mode, 60000, not the 30000 that auto
        // save set. Switching between modes therefore never records a mode's own value as the one
        // to restore.
        assertEquals(60000, PrefUtils.get(PowerSaveSettingActivity.wakeLock, 0));

        PowerSaveSettingActivity reopened = open();
        // A fresh activity rebuilds its selection from the stored flags.
        assertTrue(((PowerSaveSettingItemView) reopened.findViewById(R.id.power_view_long_pattern)).isSelected());
    }

    @Test
    public void sleepModeOffersToTurnWifiOff() {
        PowerSaveSettingActivity activity = open();
        tap(activity, R.id.power_view_sleep_pattern);

        // Sleep mode starts a confirmation activity; its right button turns Wi-Fi off and closes
        // the dialog.
        DialogSureActivity dialog = Robolectric.buildActivity(DialogSureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.text_repair_right_off).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertTrue(dialog.isFinishing());
    }
}
