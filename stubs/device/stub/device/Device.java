package stub.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.FileWriter;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's side of what the app reads: the battery's sticky broadcast, the
 * power-cable broadcasts, the SIM's number and the call states, the model name, two SIM cards and
 * the calls placed on them (their broadcasts and call-log rows), its location, its contacts, its pictures and videos (the media store) and a camera app that
 * records videos, and the hosts setting that points a host name the app calls at a server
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
        // Status is charging whenever plugged, even at level 100, where the system reports
        // BATTERY_STATUS_FULL; the scale is always 100.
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
     * The device's model name (Build.MODEL).
     */
    public static void model(String model) {
        ShadowBuild.setModel(model);
    }

    /**
     * A dual-SIM phone: two slots, each with a ready card of the subscription id given (card 1 in
     * slot index 0).
     */
    public static void dualSim(Context context, int subIdOne, int subIdTwo) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setActiveModemCount(2);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(subIdOne).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(subIdTwo).setSimSlotIndex(1).buildSubscriptionInfo());
    }

    private static String sCallNumber;
    private static int sCallSlot;
    private static int sCallSubId;

    /**
     * The user places a call to number on the card in slot index slot (subscription subId): the
     * outgoing-call broadcast with the number, then the call state off-hook, whose broadcast names
     * the card as the system's does ("slot"/"subscription" and SubscriptionManager's extras).
     */
    public static void outgoingCall(Context context, String number, int slot, int subId) {
        sCallNumber = number;
        sCallSlot = slot;
        sCallSubId = subId;
        // Sent as a plain broadcast, unlike the system, which sends ACTION_NEW_OUTGOING_CALL as an
        // ordered broadcast so receivers can change or cancel the number.
        context.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        callStateBroadcast(context, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
    }

    /**
     * The call placed ends: the call state idle, and the call's row in the call log (outgoing, with
     * its card's phone account id, the subscription id).
     */
    public static void hangUp(Context context) {
        callStateBroadcast(context, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(CallLog.AUTHORITY);
        if (client == null) {
            Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        } else {
            client.close();
        }
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, sCallNumber);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        // The date is the hang-up time and the duration is always 0, unlike the system's call log,
        // whose date is when the call began and whose duration counts the connected seconds.
        row.put(CallLog.Calls.DATE, System.currentTimeMillis());
        row.put(CallLog.Calls.DURATION, 0);
        row.put(CallLog.Calls.PHONE_ACCOUNT_ID, String.valueOf(sCallSubId));
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    private static void callStateBroadcast(Context context, int state, String extraState) {
        callState(context, state, null);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra("slot", sCallSlot)
                .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, sCallSlot)
                .putExtra("subscription", sCallSubId)
                .putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, sCallSubId));
    }

    /**
     * Where the device is, as the system's location service last knew it (the network and GPS
     * fixes); lat null: the device does not know where it is.
     */
    public static void location(Context context, Double lat, Double lng) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = null;
            if (lat != null) {
                location = new Location(provider);
                location.setLatitude(lat);
                location.setLongitude(lng);
                location.setTime(System.currentTimeMillis());
            }
            // With no fix both providers are also disabled, and the two providers always report
            // the same position and time, with no accuracy set as a real fix has.
            shadowOf(manager).setProviderEnabled(provider, lat != null);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /**
     * A contact in the device's address book: a name and a phone number.
     */
    public static void contact(Context context, String name, String number) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (client == null) {
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        } else {
            client.close();
        }
        ContentValues row = new ContentValues();
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
    }

    /**
     * Writes the app's hosts setting so that host is reached at address ("127.0.0.1:port").
     */
    public static void pointHost(Context context, String host, String address) throws IOException {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "hosts"), true)) {
            writer.write(host + " " + address + "\n");
        }
    }

    /**
     * A picture taken on the device: a width x height image the device's media store keeps in
     * DCIM/Camera.
     *
     * @return the picture's path
     */
    public static String addPicture(Context context, String name, int width, int height, int color) throws IOException {
        mediaStore();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        String path = path(context, context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = create(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /**
     * A video recorded on the device: kept by its media store in DCIM/Camera, with its length and
     * first frame (what the device's media framework reads of it).
     *
     * @return the video's content URI
     */
    public static Uri addVideo(Context context, String name, int seconds, int color) throws IOException {
        mediaStore();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        row.put(MediaStore.Video.VideoColumns.DURATION, seconds * 1000L);
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        String path = path(context, uri);
        try (OutputStream out = create(path)) {
            // The file is 4096 zero bytes, not a playable MP4: its length and first frame exist
            // only in Robolectric's shadow retriever, registered for this path.
            out.write(new byte[4096]);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000L));
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        return uri;
    }

    /**
     * The device's media store, whose images and videos each answer only their own kind.
     */
    private static void mediaStore() {
        if (!(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")) instanceof MediaStoreProvider)) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
    }

    /**
     * Writes the file of a media-store entry where the media store put it.
     */
    private static OutputStream create(String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        return new FileOutputStream(path);
    }

    private static String path(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * The device has a camera app that records videos (MediaStore.ACTION_VIDEO_CAPTURE).
     */
    public static void camera(Context context) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "stub.device.camera";
        camera.activityInfo.name = "stub.device.camera.VideoCaptureActivity";
        // Only the resolve info is registered and no camera activity runs, so starting the capture
        // does nothing until recordVideo answers it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
    }

    /**
     * The camera app answers the recording the activity asked it for: the user records a video of
     * that length, which the camera adds to the media store and hands back by its URI.
     */
    public static void recordVideo(Activity activity, int seconds) throws IOException {
        // The capture intent is used only to answer it: extras such as EXTRA_OUTPUT are ignored
        // and the video always goes to DCIM/Camera, unlike camera apps that write to the URI
        // given.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri video = addVideo(activity, "VID_" + System.currentTimeMillis() + ".mp4", seconds, 0xFF3F51B5);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(video));
    }
}
