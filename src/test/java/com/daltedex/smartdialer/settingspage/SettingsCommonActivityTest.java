/*
 * Drives the common settings screen under Robolectric, with the API domain pointed at a local
 * ApiServer. The tests check that its cells start the right screens and that the logout button
 * appears only when signed in. They also check that list and radio cells store their choice in
 * prefs and show it again, and that changing the character size restarts the screen. Each test
 * builds a fresh activity with open() and reaches the page through page(), so every reopen reads
 * the stored prefs again. setUp starts the server and redirects the host before any activity is
 * built, and tearDown stops it.
 */
package com.daltedex.smartdialer.settingspage;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.permission.accessibilitypermission.AccessibilityPermissionProcessHaiLaiDianActivity;
import com.daltedex.smartdialer.assist.RatePage;
import com.daltedex.smartdialer.plugin.FortuneWheelSetting;
import com.daltedex.smartdialer.plugin.NewsLockScreenSetting;
import com.daltedex.smartdialer.telephony.plugin.DualSimCardSetting;
import com.daltedex.smartdialer.tools.AppUpdateActivity;
import com.daltedex.smartdialer.utils.PrefRuntimeUtil;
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

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsCommonActivityTest {
    /**
     * The application whose shadow records every activity the screens start; each test pops those
     * intents to check navigation.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Started first because the host redirect on the next line needs the server's address.
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        Device.simNumber(app, "+8613800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingsCommonActivity open() {
        // setup() takes the activity through create, start and resume, so its views are inflated
        // and attached when it is returned.
        return Robolectric.buildActivity(SettingsCommonActivity.class).setup().get();
    }

    private static SettingsCommonPage page(SettingsCommonActivity activity) {
        // The settings page is the container's second child, so any change to the container's
        // child order breaks every lookup in this class.
        return (SettingsCommonPage) ((ViewGroup) activity.findViewById(R.id.settings_page_container)).getChildAt(1);
    }

    private static String alt(View cell) {
        // Reads a cell's secondary text, which list cells use to show the label of the stored
        // choice.
        return ((TextView) cell.findViewById(R.id.settings_cell_alt)).getText().toString();
    }

    private static void pick(int index) {
        // Takes the most recently shown dialog, so call it right after the click that opens the
        // list.
        TDialog dialog = (TDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) dialog.getContainer()).getChildAt(0);
        // The index is passed as both position and id. getChildAt returns only rows already laid
        // out, so the index must be a visible row.
        list.performItemClick(list.getChildAt(index), index, index);
    }

    @Test
    public void eachScreenCellOpensItsSettingsScreen() {
        SettingsCommonActivity settings = open();
        // The cells sit two levels below the page. The loop clicks each one in turn and counts
        // those that start the next expected screen.
        ViewGroup cells = (ViewGroup) ((ViewGroup) page(settings).getChildAt(0)).getChildAt(0);
        Class<?>[] screens = {SettingsMessageReminder.class, DualSimCardSetting.class, NewsLockScreenSetting.class,
                FortuneWheelSetting.class, AppUpdateActivity.class, RatePage.class};
        int found = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            cells.getChildAt(i).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // found advances only on a match with screens[found]. The expected screens must
            // therefore appear in this order among the cells, and cells that start nothing or
            // another screen are passed over.
            if (started != null && started.getComponent().getClassName().equals(screens[found].getName())) {
                found++;
            }
        }
        // All six must match; a missing or reordered screen leaves found short.
        assertEquals(screens.length, found);

        // Each getNextStartedActivity call removes the intent it returns, so this checks only what
        // the permission cell starts.
        page(settings).findCellByKey("permission").performClick();
        assertEquals(AccessibilityPermissionProcessHaiLaiDianActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutShowsOnlyWhileSignedInAndSignsOut() throws Exception {
        // Before login the logout text must still be in the layout but hidden; if findText
        // returned null, this line would throw instead of failing cleanly.
        assertFalse(findText(page(open()), app.getString(R.string.setting_logout)).isShown());
        // Both the account and the signed-in screen state are set before a new screen is opened,
        // because the first screen read the logged-out state when it was built.
        AccountUtil.login(app, "test");
        Screens.signIn(null);

        SettingsCommonActivity settings = open();
        TextView button = findText(page(settings), app.getString(R.string.setting_logout));
        assertTrue(button.isShown());
        button.performClick();
        // Sign-out happens only after the confirm dialog's positive button; clicking logout alone
        // is not enough.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();

        assertFalse(AccountUtil.isLogged());
        assertTrue(settings.isFinishing());
    }

    private static TextView findText(View view, String text) {
        // Depth-first search that returns the first view whose text equals the given string
        // exactly. contentEquals compares against any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; callers do not check for it.
        return null;
    }

    @Test
    public void listCellsStoreTheChoiceAndFallBackOnUnknownValues() {
        SettingsCommonActivity settings = open();
        View dialStyle = page(settings).findCellByKey("dial_style");
        // Nothing is stored yet, so the cell shows the label of the default entry.
        assertEquals("系统拨号", alt(dialStyle));
        dialStyle.performClick();
        // The stored value is the picked row index, here 1, as the next assertion shows.
        pick(1);
        assertEquals(1, PrefRuntimeUtil.getKeyInt("dial_style", 0));
        // Reopening rebuilds the cell from prefs, which proves the label comes from the stored
        // value and not from the dialog.
        assertEquals("免费电话", alt(page(open()).findCellByKey("dial_style")));

        PrefRuntimeUtil.setKey("dial_style", 7); // above the last entry: the last
        // 7 shows the same label as index 1, so index 1 is the last entry of this list.
        assertEquals("免费电话", alt(page(open()).findCellByKey("dial_style")));
        PrefRuntimeUtil.setKey("dial_style", -3); // otherwise the default
        assertEquals("系统拨号", alt(page(open()).findCellByKey("dial_style")));

        PrefRuntimeUtil.setKey("character_size", "huge"); // unknown: the default, written back
        assertEquals("标准", alt(page(open()).findCellByKey("character_size")));
        assertEquals("normal", PrefRuntimeUtil.getKeyString("character_size", null));
    }

    @Test
    public void characterSizeRestartsThePageAndScalesText() {
        SettingsCommonActivity settings = open();
        // Baseline text size, read before any change, for the scaling checked at the end.
        float normal = com.daltedex.battery.utils.DimentionUtil.getTextSize(R.dimen.funcbar_height);
        page(settings).findCellByKey("character_size").performClick();
        // Row 2 stores "large", as the next assertion shows.
        pick(2);
        assertEquals("large", PrefRuntimeUtil.getKeyString("character_size", null));
        // Picking a size finishes this screen and starts a new instance of the same activity, so
        // the new size applies when its views are inflated again.
        assertTrue(settings.isFinishing());
        assertEquals(SettingsCommonActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Large scales sizes by 1.15 within 0.01; for example, a baseline of 20 must now read
        // about 23.
        assertEquals(normal * 1.15f, com.daltedex.battery.utils.DimentionUtil.getTextSize(R.dimen.funcbar_height), 0.01f);
    }

    @Test
    public void radioCellTurnsItsSettingOverAndShowsItAgain() {
        View vibrate = page(open()).findCellByKey("hangup_vibrate");
        // The radio image is taken to be the cell's last child; a layout that moves it breaks this
        // lookup.
        ImageView radio = (ImageView) ((ViewGroup) vibrate).getChildAt(((ViewGroup) vibrate).getChildCount() - 1);
        // With no stored pref the radio starts selected, so the default is on.
        assertTrue(radio.isSelected());
        vibrate.performClick();
        assertFalse(radio.isSelected());
        // The default true is passed so that a key left unwritten would fail this check; the click
        // must both update the view and write the pref.
        assertFalse(PrefUtil.getKeyBoolean("hangup_vibrate", true));

        // A freshly opened screen reads the pref and shows the radio off.
        View again = page(open()).findCellByKey("hangup_vibrate");
        assertFalse(((ViewGroup) again).getChildAt(((ViewGroup) again).getChildCount() - 1).isSelected());
    }
}
