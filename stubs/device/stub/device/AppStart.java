package stub.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.zenvafen.matrix_battery.R;

import stub.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device starting the app (README: the start command). Robolectric creates the
 * application from the manifest; this starts the API stand-in and points the app's hosts at it,
 * sends the battery state, the SIM's number and the device's location, signs in when
 * -Dsignedin=true, resolves the launcher from the manifest and takes it, and each screen it opens
 * (then the screen that -Dactivity=CLASS names, given each -Dextra.NAME=VALUE as a string extra),
 * through its lifecycle. Once the windows' visible texts have stayed the same for a second (what
 * the screens load at their start is shown; at most 20 s), it prints them and writes a PNG of each
 * under target/; on the tab screen it then does so again on the personal tab and with the left
 * drawer open.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String API_HOST = "ws2.upload.example";
    private static final String SIM_NUMBER = "+8613800000001";
    /** Where the device is: the nearby people the API stand-in keeps live around here. */
    private static final double LATITUDE = 31.2304;
    private static final double LONGITUDE = 121.4737;
    private static final String NEWS_HOST = "news-api.example";

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Device.pointHost(app, API_HOST, server.address());
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        Device.pointHost(app, NEWS_HOST, server.address());
        Device.simNumber(app, SIM_NUMBER);
        Device.location(app, LATITUDE, LONGITUDE);
        Device.battery(app, Integer.getInteger("battery.level", 64), Integer.getInteger("battery.plugged", 0),
                BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);
        if (Boolean.getBoolean("signedin")) {
            AccountUtil.login(app, "AppStart");
            Screens.signIn(null);
            System.out.println("== signed in as " + SIM_NUMBER);
        }

        Activity launcher = null;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String extra = System.getProperty("activity");
        while (intent != null) {
            Activity started = start(app, intent);
            launcher = launcher == null ? started : launcher;
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && extra != null) {
                // after the launcher, the screen asked for, as the system's activity starter would
                intent = new Intent().setClassName(app, extra).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                for (String name : System.getProperties().stringPropertyNames()) {
                    if (name.startsWith("extra.")) {
                        intent.putExtra(name.substring("extra.".length()), System.getProperty(name));
                    }
                }
                extra = null;
            }
        }
        snapshot("start");

        if (launcher instanceof TPDTabActivity) {
            launcher.findViewById(R.id.tab_personal).performClick();
            // signed in, the personal tab's title turns from the sign-in prompt to the user's name and
            // its balance comes from the API stand-in
            boolean signedIn = Boolean.getBoolean("signedin");
            Activity tab = launcher;
            Screens.waitFor(() -> !signedIn || !"点击登录".equals(text(tab, R.id.self_profile_login))
                    && !"0.00".equals(text(tab, R.id.change_item_num)));
            snapshot("personal");
            launcher.findViewById(R.id.tab_drawer_button).performClick();
            Screens.waitFor(() -> tab.findViewById(R.id.person_profile_textView) != null);
            snapshot("drawer");
        }
        server.stop();
    }

    private static Activity start(Application app, Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("== asked the system for " + intent.getAction());
            return null;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== started " + screen.getSimpleName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // the screen's window laid out with its content, unless it closed itself
        Screens.waitFor(() -> activity.isFinishing() || activity.getWindow().getDecorView().getWidth() > 0
                && ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void snapshot(String label) throws Exception {
        String[] shown = {texts()};
        long[] since = {System.currentTimeMillis()};
        Screens.waitFor(() -> {
            String now = texts();
            if (!now.equals(shown[0])) {
                shown[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] >= 1000;
        });
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            String title = String.valueOf(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
            String name = label + "-" + i + "-" + title.substring(title.lastIndexOf('.') + 1);
            System.out.println("== window " + name);
            Bitmap bitmap = null;
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                // drawn first: drawing also settles what is still moving, such as an opening drawer
                bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                root.draw(new Canvas(bitmap));
            }
            StringBuilder texts = new StringBuilder();
            printTexts(root, texts);
            System.out.print(texts);
            if (bitmap != null) {
                File png = new File("target", name + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   picture: " + png.getPath());
            }
        }
    }

    private static String texts() {
        StringBuilder texts = new StringBuilder();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            printTexts(root, texts);
        }
        return texts.toString();
    }

    private static void printTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            texts.append("   [").append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
