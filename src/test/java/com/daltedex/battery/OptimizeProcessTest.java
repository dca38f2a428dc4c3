/*
 * Drives the process-cleaning screen against three fake running apps. setUp installs the apps and
 * reports one process for each. Each test then opens the activity through the intent its start
 * method fires, and reads the views it filled. One test kills the listed processes and waits for
 * the result panel. The other white-lists the first app and checks that the list, the tip text and
 * the running-app query all drop it. The white list and the static mimutes field outlive a test,
 * so both are reset after use.
 */
package com.daltedex.battery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.battery.ui.OptimizeProcessActivity;
import com.daltedex.battery.utils.ProcessUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptimizeProcessTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs the packages and runs each in a process of its own, as the device would report.
     */
    static void runApps(Application app, String... packages) {
        // Package i gets uid 10100+i and pid 2000+i, and its process carries the same uid, so each
        // process maps back to one installed package. For three packages the pids are 2000, 2001
        // and 2002.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            info.applicationInfo.uid = 10100 + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packages[i], 2000 + i, new String[]{packages[i]});
            process.uid = 10100 + i;
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    @Before
    public void setUp() {
        runApps(app, "com.tencent.mm", "com.example.notes", "com.example.music");
    }

    @After
    public void tearDown() {
        // The white list is kept outside the test instance, so a name added in one test would
        // otherwise be missing from the next test's list.
        ProcessUtil.clearWhiteList();
    }

    private OptimizeProcessActivity open() {
        // start only fires an intent; building from getNextStartedActivity runs the activity with
        // exactly that intent.
        OptimizeProcessActivity.start(app);
        return Robolectric.buildActivity(OptimizeProcessActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String text(OptimizeProcessActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRunningAppsThenKillsThemAndShowsTheResult() {
        OptimizeProcessActivity activity = open();

        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_apps_1)).getChildCount());
        assertEquals("3个应用程序在后台耗电(添加以下app可避免被清理)", text(activity, R.id.tv_opt_tips));
        // 5 + 30 for WeChat + 15 for each other app
        assertEquals("1小时  5分钟", text(activity, R.id.tv_overtime));

        activity.findViewById(R.id.btn_opt_process).performClick();
        // 65 minutes is the same figure the overtime text showed as one hour five minutes.
        assertEquals(65, OptimizeProcessActivity.mimutes);
        // Pid 2001 belongs to the second package and the force-stopped package is the third, so
        // both ways of stopping an app are seen.
        assertTrue(ShadowProcess.wasKilled(2001));
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isPackageForceStopped("com.example.music"));

        // Moves the main looper's clock four seconds ahead, so work posted with a delay up to then
        // runs before the panels are checked.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_running_apps).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_running_apps_kill_result).getVisibility());
        assertEquals("1小时  5分钟", text(activity, R.id.tv_overtime_result));
        // mimutes is static and would carry 65 into later tests.
        OptimizeProcessActivity.mimutes = 0;
    }

    @Test
    public void whiteListedAppIsSparedAndLeftOutNextTime() {
        OptimizeProcessActivity activity = open();
        View cell = ((ViewGroup) activity.findViewById(R.id.ll_apps_1)).getChildAt(0);
        String name = ((TextView) cell.findViewById(R.id.tv_appname)).getText().toString();
        cell.findViewById(R.id.btn_add_white).performClick();
        // The add is completed through the latest dialog's button, clicked here as a user would
        // confirm it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();

        assertEquals(View.GONE, cell.getVisibility());
        assertEquals("2个应用程序在后台耗电(添加以下app可避免被清理)", text(activity, R.id.tv_opt_tips));
        assertTrue(ProcessUtil.isInWhiteList(new ProcessUtil.AppProcessInfo(name)));
        // Three apps run, so a size of two means the white-listed app is left out of the
        // running-app query itself, not only hidden in the view.
        assertEquals(2, ProcessUtil.getRunningAppsList(app).size());
    }
}
