/*
 * Tests the version history screen, which builds one card per stored version entry. Each card has
 * a title button and a collapsed list of change lines, and its button downloads a package from the
 * entry's URL while showing progress. Entries are JSON arrays kept in prefs: app_updater_info is
 * used when present, otherwise app_updater_info_manual. While a download runs, every other button
 * is disabled, and they come back one second of looper time after it ends, whether it succeeded or
 * failed. With no entry at all the screen shows a toast and finishes.
 */
package com.daltedex.smartdialer.tools;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.widget.UpdateProgressBar;
import com.zenvafen.matrix_battery.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stub.server.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.device.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer mServer;

    /**
     * Only the download tests start a server, so the field may still be null here.
     */
    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * Builds one version entry whose date is derived from the version. Content maps line keys to
     * line texts.
     */
    private static JSONObject entry(int version, String type, String title, String url, JSONObject content) throws Exception {
        return new JSONObject().put("version", version).put("type", type).put("title", title)
                .put("date", "2024-0" + version + "-01").put("url", url).put("content", content);
    }

    private AppUpdateActivity open() {
        return Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
    }

    private static LinearLayout cards(AppUpdateActivity activity) {
        return activity.findViewById(R.id.container);
    }

    private static UpdateProgressBar button(AppUpdateActivity activity, int card) {
        // A card's button is looked up by an id equal to the card's index, so card 0's button has
        // id 0.
        return cards(activity).getChildAt(card).findViewById(card);
    }

    @Test
    public void oneCardPerEntryWithOrderedLinesAndThePresentationInfoFirst() throws Exception {
        // Keys begin with a number that orders the lines, and they are inserted out of order on
        // purpose. A trailing * in a key is dropped from the shown line.
        JSONObject content = new JSONObject().put("2 修复", "闪退").put("1 新增*", "夜间模式").put("3 其他", "优化");
        PrefUtil.setKey("app_updater_info", new JSONArray()
                .put(entry(2, "beta", "2.0 测试版", "", content))
                .put(entry(1, "release", "1.0 正式版", "", new JSONObject().put("1 首发", "上线"))).toString());
        PrefUtil.setKey("app_updater_info_manual", new JSONArray().put(entry(9, "release", "manual", "", content)).toString());

        AppUpdateActivity activity = open();

        // Two cards from app_updater_info; the manual entry with version 9 is not shown when it is
        // present.
        assertEquals(2, cards(activity).getChildCount());
        assertEquals("2.0 测试版", button(activity, 0).getText().toString());
        assertEquals("1.0 正式版", button(activity, 1).getText().toString());
        View first = cards(activity).getChildAt(0);
        LinearLayout lines = first.findViewById(R.id.content);
        // Lines start collapsed, and a click on the title expands them.
        assertEquals(View.GONE, lines.getVisibility());
        first.findViewById(R.id.layout_title).performClick();
        assertEquals(View.VISIBLE, lines.getVisibility());
        // Each line joins key and value with two spaces, sorted by key: 1, then 2, then 3.
        assertEquals("1 新增  夜间模式", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("2 修复  闪退", ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals("3 其他  优化", ((TextView) lines.getChildAt(2)).getText().toString());
    }

    @Test
    public void downloadFromTheServerDisablesTheButtonsUntilItIsDone() throws Exception {
        mServer = ApiServer.start();
        // Both entries share this URL; the file is saved under its last path segment, app.apk.
        String url = "http://" + mServer.address() + "/download/app.apk";
        PrefUtil.setKey("app_updater_info_manual", new JSONArray()
                .put(entry(2, "release", "2.0", url, new JSONObject()))
                .put(entry(1, "release", "1.0", url, new JSONObject())).toString());
        AppUpdateActivity activity = open();
        UpdateProgressBar action = button(activity, 0);
        UpdateProgressBar other = button(activity, 1);

        action.performClick();
        // During a download the button shows a prefix plus the entry title, and the other card's
        // button is disabled.
        assertEquals("正在下载：2.0", action.getText().toString());
        assertFalse(other.isEnabled());
        // Polls until the plain title returns, which marks the end of the download.
        waitFor(() -> "2.0".contentEquals(action.getText()));

        assertEquals("2.0", action.getText().toString());
        // The private mProgress field is read by reflection; 100 means the download completed.
        assertEquals(100, (int) ReflectionHelpers.getField(action, "mProgress"));
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        // The saved file in the app's external downloads directory must hold exactly the bytes the
        // server serves.
        assertArrayEquals(ApiServer.downloadBytes(), Files.readAllBytes(apk.toPath()));
        assertFalse(other.isEnabled());
        // The buttons stay disabled until one second of looper time passes after the download
        // ends.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(other.isEnabled());
        assertTrue(action.isEnabled());
    }

    @Test
    public void aFailedDownloadSaysSoAndGivesTheButtonsBack() throws Exception {
        mServer = ApiServer.start();
        PrefUtil.setKey("app_updater_info_manual", new JSONArray()
                .put(entry(2, "release", "2.0", "http://" + mServer.address() + "/download/gone.apk", new JSONObject())).toString());
        AppUpdateActivity activity = open();
        UpdateProgressBar action = button(activity, 0);

        action.performClick();
        // Waits for both the toast and the restored title, because the order in which they appear
        // is not fixed.
        waitFor(() -> ShadowToast.getLatestToast() != null && "2.0".contentEquals(action.getText()));

        assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", action.getText().toString());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(action.isEnabled());
    }

    @Test
    public void noStoredEntryToastsAndFinishes() {
        AppUpdateActivity activity = open();

        // With no stored entries the activity finishes during setup; the toast appears only after
        // the main looper is idled.
        assertTrue(activity.isFinishing());
        shadowOf(app.getMainLooper()).idle();
        assertEquals("没有可用的版本信息", ShadowToast.getTextOfLatestToast());
    }
}
