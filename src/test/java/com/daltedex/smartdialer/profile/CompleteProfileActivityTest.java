/*
 * Runs CompleteProfileActivity, the profile completion guide, against a local ApiServer; the API
 * domain is pointed at that server before each test. Sign-in, the SIM number and the stored
 * profile are prepared through stub helpers. start() builds the activity and waits for it to
 * settle. The tests then drive step one (avatar through the cropper, plus nickname), step two
 * (gender, age and hometown), or the camera and storage permission request. They check the
 * server's user record, the fragment in the container and how many times TPDTabActivity was
 * started.
 */
package com.daltedex.smartdialer.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zenvafen.matrix_battery.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CompleteProfileActivityTest {
    /**
     * The SIM number of the signed-in user in the first test; the server record is later looked up
     * by this number.
     */
    private static final String NEW_NUMBER = "+8613900000009";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server runs for each test and the app's API domain is routed to its address, so
        // the activity's requests land there. tearDown stops the server.
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Tests must not inspect the screen before this returns, since until then no step, request or
     * finish is visible.
     */
    private CompleteProfileActivity start() throws InterruptedException {
        CompleteProfileActivity activity = Robolectric.buildActivity(CompleteProfileActivity.class, CompleteProfileActivity.getStartIntent()).setup().get();
        // the stored profile is read: a step, the permission request or the start screen
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.act_complete_profile_container) != null
                || shadowOf(activity).getLastRequestedPermission() != null || activity.isFinishing());
        return activity;
    }

    /**
     * Grants both permissions up front, so the guide opens a step directly. The permission test
     * leaves this out so that the request shows.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Drains every queued activity start and counts those aimed at TPDTabActivity; an intent
     * without a component counts as zero. Because the queue is emptied, one call made before an
     * action discards earlier starts, so the next call counts only what that action started.
     */
    private int startupStarts() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            count += intent.getComponent() != null && intent.getComponent().getClassName().equals(TPDTabActivity.class.getName()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Writes a 40 by 40 PNG into the cache dir and returns its file Uri, which is handed back as
     * the picked photo.
     */
    private Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFEC407A);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void stepOneSendsAvatarAndNicknameThenStepTwoThenTheStartScreenOnce() throws Exception {
        Device.simNumber(app, NEW_NUMBER);
        AccountUtil.login(app, "test");
        Screens.signIn(null);
        grant();
        CompleteProfileActivity activity = start();
        EditText nickname = activity.findViewById(R.id.frag_complete_profile_step_one_edit);
        View ensure = activity.findViewById(R.id.frag_complete_profile_step_one_ensure);
        assertEquals("", nickname.getText().toString()); // the default "用户0009" is not offered
        // Ensure stays disabled while there is no nickname.
        assertFalse(ensure.isEnabled());

        // The avatar click starts the cropper for a result. The test builds CropImageActivity from
        // that intent and answers the cropper's own pick request with the PNG. It then passes the
        // cropper's result code and intent back to the profile activity, as the system would.
        activity.findViewById(R.id.frag_complete_profile_step_one_empty_avatar).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(() -> activity.findViewById(R.id.frag_complete_profile_step_one_avatar).isShown());
        assertTrue(activity.findViewById(R.id.frag_complete_profile_step_one_avatar).isShown());
        nickname.setText("小新");
        // With an avatar set, typing a nickname enables ensure.
        assertTrue(ensure.isEnabled());

        ensure.performClick();
        // The same server JSON object is polled by the wait. It must show an avatar path starting
        // with uploaded/ and the nickname, and step two's ensure button must exist before the
        // asserts run.
        JSONObject user = server.userByPhone(NEW_NUMBER);
        waitFor(() -> user.optString("avatar").startsWith("uploaded/") && "小新".equals(user.optString("nickname"))
                && activity.findViewById(R.id.frag_complete_profile_step_two_ensure) != null);
        assertEquals("小新", user.getString("nickname"));
        assertTrue(user.getString("avatar").startsWith("uploaded/"));

        // Step two: gender, an age band and a hometown, then ensure. The wait needs the server to
        // clear complete_required and the guide to finish.
        activity.findViewById(R.id.frag_complete_profile_step_two_male).performClick();
        activity.findViewById(R.id.frag_complete_profile_step_two_age_90).performClick();
        ((EditText) activity.findViewById(R.id.frag_complete_profile_step_two_hometown)).setText("湖南 长沙");
        activity.findViewById(R.id.frag_complete_profile_step_two_ensure).performClick();
        waitFor(() -> !user.optBoolean("complete_required") && activity.isFinishing());
        assertFalse(user.getBoolean("complete_required"));
        assertEquals("湖南 长沙", user.getString("hometown_all_see"));
        assertTrue(activity.isFinishing());
        // Leaving the guide starts TPDTabActivity exactly once.
        assertEquals(1, startupStarts());
    }

    /**
     * Stores a local profile for user 20001 and marks it as the signed-in account, so start() sees
     * a profile with only the given fields filled.
     */
    private void keepHost(String nickname, String avatar, String gender, String hometown) {
        PrefEssentialUtil.setKey("account_user_id", "20001");
        UserMetaInfo info = new UserMetaInfo();
        info.userId = "20001";
        info.userNickname = nickname;
        info.userAvatarPath = avatar;
        info.userGender = gender;
        info.hometownAllSee = hometown;
        UserMetaInfoManager.getInst().saveUserMetaInfo(info);
    }

    @Test
    public void theGuideOpensOnTheFirstMissingStepElseGoesToTheStartScreenOnce() throws Exception {
        // Of the cases checked, isCompleteInfo is true only when both flags are set.
        assertTrue(ProfileUtil.isCompleteInfo(true, true));
        assertFalse(ProfileUtil.isCompleteInfo(true, false));
        assertFalse(ProfileUtil.isCompleteInfo(false, true));
        grant();

        // With only a nickname, the guide opens on step one.
        keepHost("小新", null, null, null);
        assertTrue(start().getSupportFragmentManager().findFragmentById(R.id.act_complete_profile_container) instanceof CompleteProfileStepOneFragment);

        // With avatar and hometown but no gender, the guide opens on step two.
        keepHost("小新", "http://example.invalid/a.png", null, "湖南 长沙");
        CompleteProfileActivity stepTwo = start();
        assertTrue(stepTwo.getSupportFragmentManager().findFragmentById(R.id.act_complete_profile_container) instanceof CompleteProfileStepTwoFragment);
        // Drains the starts made so far, so the count after the back press reflects only leaving
        // step two.
        startupStarts();
        stepTwo.onBackPressed();
        assertTrue(stepTwo.isFinishing());
        assertEquals(1, startupStarts());

        // A complete profile finishes the guide at once, with a single start of the start screen.
        keepHost("小新", "http://example.invalid/a.png", "male", "湖南 长沙");
        assertTrue(start().isFinishing());
        assertEquals(1, startupStarts());
    }

    @Test
    public void permissionsAreAskedWhenBothAreDeniedAndAGrantOpensTheStep() throws Exception {
        // Without grant(), start() ends on the permission request, with the camera asked first,
        // and the container stays empty.
        keepHost("小新", null, null, null);
        CompleteProfileActivity activity = start();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.act_complete_profile_container));

        // Delivers request code 1 with both permissions granted. Idling the main looper lets the
        // queued work run before the container is checked for step one.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.act_complete_profile_container) instanceof CompleteProfileStepOneFragment);
    }
}
