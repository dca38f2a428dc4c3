/*
 * Exercises the dual-SIM screens. The settings screen sets single mode, picks a slot pair from a
 * list or reverses slots. The cloud screen looks up the device model on ApiServer and falls back
 * to manual recognition when offline or when the model is unknown. The manual adapter recognises
 * the cards from two test calls within a 30-second window and can show an overlay guide, and there
 * is also a feedback form. Results are read back from PrefUtil, with the SIM fields parsed by
 * DualSimInfo.loadFromString. Time is moved forward by idling the main looper, so delays and
 * timeouts pass without real waiting.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.widget.TDialog;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.device.Device;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class DualSimCardTest {
    /**
     * Pref key of the SIM mode. The tests read it with -1 meaning never set; a single card writes
     * 1, and applying a slot pair leaves 2.
     */
    private static final String MODE = "TelephonyManager-SIM-Mode";
    /**
     * Pref key holding the DualSimInfo fields as a single string of key=value pairs separated by
     * semicolons, as seeded in otherSolutionAppliesThePickedSlotPair.
     */
    private static final String FIELDS = "TelephonyManager-DSI-Local-Fields";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click finishes before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Drains the looper after setup so that work posted during startup has run when the test
        // begins.
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void offline() {
        // A null active network makes the screens see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Class<?> nextScreen() throws ClassNotFoundException {
        // Pops the next started intent and loads its class so that tests can compare classes; it
        // throws if nothing was started.
        return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static DualSimInfo storedInfo() throws DualSimInfo.DSIFormatException {
        // A missing key falls back to DUAL_EMPTY; a stored string that does not parse throws
        // DSIFormatException and fails the test.
        return DualSimInfo.loadFromString(PrefUtil.getKeyString(FIELDS, DualSimInfo.DUAL_EMPTY));
    }

    @Test
    public void singleCardSetsSingleModeAndUnbindsTheCardSwipes() {
        // Binds the left swipe to the slot-two call first, so the test can see single mode unbind
        // it.
        new SwapAndClick().setSwapLeftActionKey("direct_call_slot_two");
        DualSimCardSetting setting = start(DualSimCardSetting.class);

        setting.findViewById(R.id.dualsim_singlecard_action).performClick();
        // Single mode is applied only after the positive button of the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();

        assertEquals(1, PrefUtil.getKeyInt(MODE, -1));
        assertTrue(PrefUtil.getKeyBoolean("dualsim_reverse_flag", false));
        // With one card, the slot-two swipe is reset to plain direct_call.
        assertEquals("direct_call", new SwapAndClick().getSwapLeftActionKey());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void otherSolutionAppliesThePickedSlotPair() throws Exception {
        // The device reports subscription ids 3 and 4 for its two cards.
        Device.dualSim(app, 3, 4);
        // The recorded pair is slots 1 and 2 under the key "slot".
        PrefUtil.setKey(FIELDS, "slot_key=slot;slot_one=1;slot_two=2");
        PrefUtil.setKey(MODE, 2);
        DualSimCardSetting setting = start(DualSimCardSetting.class);

        setting.findViewById(R.id.dualsim_other_solution).performClick();
        TDialog dialog = (TDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) dialog.getContainer()).getChildAt(0);
        // the recorded pair (1, 2), then (0, 1), then the cards' subscription ids
        assertEquals(3, list.getCount());
        // The recorded pair in row 0 starts checked.
        assertEquals(0, list.getCheckedItemPosition());
        // Row 2 is the subscription-id pair. getView builds the row directly, so the click does
        // not depend on which rows have been laid out.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // 100 ms of looper time lets the delayed apply step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        DualSimInfo info = storedInfo();
        // The picked pair replaces the slots with 3 and 4, the key stays "slot", and
        // dsi_solution_index records row 2.
        assertEquals(3, info.slotOne);
        assertEquals(4, info.slotTwo);
        assertEquals("slot", info.slotKey);
        assertEquals(2, PrefUtil.getKeyInt("dsi_solution_index", 0));
        assertEquals(2, PrefUtil.getKeyInt(MODE, -1));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void reverseSwitchesAreStored() {
        DualSimCardSetting setting = start(DualSimCardSetting.class);

        setting.findViewById(R.id.reverse_call_slot).performClick();
        setting.findViewById(R.id.reverse_log_slot_btn).performClick();
        // Clicked twice, so the log reversal turns on and then off again. The check uses default
        // true so that an unwritten key would fail.
        setting.findViewById(R.id.reverse_log_slot_btn).performClick();

        assertTrue(PrefUtil.getKeyBoolean("dualsim_reverse_callslot", false));
        assertFalse(PrefUtil.getKeyBoolean("dualsim_reverse_logslot", true));
    }

    @Test
    public void cloudOfflineShowsTheNoNetworkScreen() throws Exception {
        offline();
        DualSimCardAdapterCloud cloud = start(DualSimCardAdapterCloud.class);

        // Offline, the no-network status shows straight after startup.
        assertEquals(app.getString(R.string.dualsim_cloud_no_network), text(cloud, R.id.recognition_status));
        assertTrue(cloud.findViewById(R.id.dual_sim_no_network).isShown());
        cloud.findViewById(R.id.dual_sim_offline_recognition).performClick();
        // The offline recognition button leads to the manual adapter.
        assertEquals(DualSimCardAdapter.class, nextScreen());
    }

    @Test
    public void cloudRecordOfTheModelIsApplied() throws Exception {
        // The server must hold a record for this model for the result below; any other model takes
        // the manual path.
        Device.model("DS-2000");
        Device.dualSim(app, 3, 4);
        DualSimCardAdapterCloud cloud = start(DualSimCardAdapterCloud.class);
        // The screen finishes itself after it applies the record, so waiting for that covers the
        // whole lookup.
        waitFor(cloud::isFinishing);

        assertEquals(app.getString(R.string.dualsim_cloud_query_success_title), text(cloud, R.id.recognition_status));
        assertEquals(2, PrefUtil.getKeyInt(MODE, -1));
        DualSimInfo info = storedInfo();
        assertEquals("slot", info.slotKey);
        // The record gives slots 0 and 1, and subTwo takes 4, the second card's subscription id on
        // the device.
        assertEquals(0, info.slotOne);
        assertEquals(1, info.slotTwo);
        assertEquals(4, info.subTwo);
        // Applying a cloud record marks sync as done and shows the restart toast.
        assertTrue(PrefUtil.getKeyBoolean("DualSimSync-Synced", false));
        assertEquals(app.getString(R.string.dualsim_restart_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownModelGoesToManualRecognition() throws Exception {
        Device.model("XY-1");
        Device.dualSim(app, 3, 4);
        start(DualSimCardAdapterCloud.class);
        // Waits until any screen is started; peek leaves the intent in place for nextScreen to
        // take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(DualSimCardAdapter.class, nextScreen());
        // The mode stays unset when recognition is handed over.
        assertEquals(-1, PrefUtil.getKeyInt(MODE, -1));
    }

    private void testCall(int slot, int subId) {
        // Dials the detection number from the given slot and subscription, lets one second of
        // looper time pass, then hangs up, so the adapter sees a complete call.
        Device.outgoingCall(app, DualSimCardAdapter.DETECTING_NUMBER, slot, subId);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.hangUp(app);
        idle();
    }

    @Test
    public void twoTestCallsRecogniseTheCards() throws Exception {
        Device.dualSim(app, 3, 4);
        DualSimCardAdapter adapter = start(DualSimCardAdapter.class);

        adapter.findViewById(R.id.dualsim_step_one_action).performClick();
        // Slot 0 calls with id 3 and slot 1 with id 4; the adapter maps them to slots 0 and 1 and
        // to the log values "3" and "4".
        testCall(0, 3);
        adapter.findViewById(R.id.dualsim_step_two_action).performClick();
        testCall(1, 4);
        waitFor(adapter::isFinishing);

        assertEquals(app.getString(R.string.dualsim_adapter_success_title), text(adapter, R.id.recognition_status));
        assertEquals(2, PrefUtil.getKeyInt(MODE, -1));
        DualSimInfo info = storedInfo();
        assertEquals(0, info.slotOne);
        assertEquals(1, info.slotTwo);
        assertEquals("3", info.logOne);
        assertEquals("4", info.logTwo);
        // the 30 s timeout no longer turns a success into a failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(app.getString(R.string.dualsim_adapter_success_title), text(adapter, R.id.recognition_status));
    }

    @Test
    public void noTestCallsFailAfterTheTimeoutWithTheFeedbackLink() throws Exception {
        Device.dualSim(app, 3, 4);
        DualSimCardAdapter adapter = start(DualSimCardAdapter.class);

        adapter.findViewById(R.id.dualsim_step_one_action).performClick();
        adapter.findViewById(R.id.dualsim_step_two_action).performClick();
        // At 29 s the status still reads manual processing; one more second crosses the 30 s
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(app.getString(R.string.dualsim_adapter_process_manual), text(adapter, R.id.recognition_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(app.getString(R.string.dualsim_adapter_failed_title), text(adapter, R.id.recognition_status));
        assertTrue(adapter.findViewById(R.id.dual_sim_feedback_intent).isShown());
        // Clears the intents started so far, so nextScreen sees only the one from the feedback
        // click.
        shadowOf(app).clearNextStartedActivities();
        adapter.findViewById(R.id.dual_sim_feedback_intent).performClick();
        assertEquals(DualSimCardFeedback.class, nextScreen());
    }

    private static View guide() {
        // Finds the guide among all window views by its overlay window type; returns null when no
        // overlay is attached.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void stepGuideShowsAtTheStoredOffsetAndCloses() {
        // Overlay permission is granted so the guide window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        // Stored vertical offset that the guide reuses, here 300 px.
        PrefUtil.setKey("oncalllocdisplay_toast_offset_y_v2", 300);
        DualSimCardAdapter adapter = start(DualSimCardAdapter.class);

        adapter.findViewById(R.id.dualsim_step_one_action).performClick();
        View guide = guide();
        assertEquals(300, ((WindowManager.LayoutParams) guide.getLayoutParams()).y);
        assertEquals(app.getString(R.string.dualsim_adapter_step1_summary), ((TextView) guide.findViewById(R.id.main)).getText().toString());

        // Close removes the guide window once the looper has run.
        guide.findViewById(R.id.close).performClick();
        idle();
        assertNull(guide());
    }

    @Test
    public void feedbackSubmitNeedsBothFieldsAndANetwork() {
        DualSimCardFeedback feedback = start(DualSimCardFeedback.class);
        EditText details = (EditText) feedback.findViewById(R.id.dual_sim_feedback_content);
        EditText contact = (EditText) feedback.findViewById(R.id.dual_sim_feedback_contact);
        View submit = feedback.findViewById(R.id.dual_sim_feedback_submit);

        // Submit is enabled only with at least 6 characters of details and at least 4 of contact:
        // 5 and 4 leave it disabled, 6 and 4 enable it, and 6 and 3 disable it again.
        details.setText("12345");
        contact.setText("1380");
        assertFalse(submit.isEnabled());
        details.setText("123456");
        assertTrue(submit.isEnabled());
        contact.setText("138");
        assertFalse(submit.isEnabled());
        contact.setText("1380");

        // Offline, submitting only shows a toast and keeps the form on screen.
        offline();
        submit.performClick();
        assertEquals(app.getString(R.string.feedback_warning_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.findViewById(R.id.feedback_container).isShown());
    }
}
