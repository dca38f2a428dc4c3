package stub.device;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's side of what the app reads: the battery's sticky broadcast, the
 * power-cable broadcasts, the SIM's number and the call states, and the hosts setting that points a host name the app calls at a server
 * on this machine.
 */
public class Device {

    /**
     * Sends the sticky ACTION_BATTERY_CHANGED that the device sends on every battery change.
     *
     * @param plugged 0 on battery, else BatteryManager.BATTERY_PLUGGED_AC or _USB
     */
    public static void battery(Context context, int level, int plugged, int health, int temperature, int voltage) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged > 0
                ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        context.sendStickyBroadcast(intent);
    }

    /**
     * A cable plugged in (true) or out (false).
     */
    public static void power(Context context, boolean connected) {
        context.sendBroadcast(new Intent(connected ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
    }

    /**
     * The number of the SIM in the device (line 1).
     */
    public static void simNumber(Context context, String number) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /**
     * The device's call state changes (TelephonyManager.CALL_STATE_RINGING, _OFFHOOK, _IDLE).
     */
    public static void callState(Context context, int state, String number) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    /**
     * Writes the app's hosts setting so that host is reached at address ("127.0.0.1:port").
     */
    public static void pointHost(Context context, String host, String address) throws IOException {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "hosts"), true)) {
            writer.write(host + " " + address + "\n");
        }
    }
}
