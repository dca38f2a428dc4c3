/*
 * Checks call vibration. The phone vibrates 50 ms when a ringing call is answered and again when
 * that call ends, never while ringing, and not when a call goes off-hook without ringing first.
 * The connected_vibrate and hangup_vibrate prefs each turn off one of these. Each step resets the
 * vibrator shadow, so an assertion sees only that step's vibration.
 */
package com.daltedex.smartdialer.tools;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.daltedex.dialer.base.pref.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import stub.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallVibratorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system vibrator, recording whether it was driven and for how long.
     */
    private final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

    private void call(int state) {
        // Clears the record before each state change, so isVibrating reflects only this change.
        vibrator.reset();
        Device.callState(app, state, "10086");
    }

    @Test
    public void vibratesOnConnectAndHangUpNeverOnRing() {
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(vibrator.isVibrating());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(vibrator.isVibrating());
        assertEquals(50, vibrator.getMilliseconds());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(vibrator.isVibrating());

        call(TelephonyManager.CALL_STATE_OFFHOOK); // dialing out
        // After the hang-up, going off-hook with no ring before it does not vibrate.
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void eachPrefTurnsItsVibrationOff() {
        PrefUtil.setKey("connected_vibrate", false);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(vibrator.isVibrating());
        PrefUtil.setKey("hangup_vibrate", false);
        // Ending an answered call would vibrate here, but the hang-up pref is now off as well.
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(vibrator.isVibrating());
    }
}
