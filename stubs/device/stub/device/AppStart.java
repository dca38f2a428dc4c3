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

import stub.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device starting the app (README: the start command). Robolectric creates the
 * application from the manifest; this starts the API stand-in and points the app's hosts at it,
 * sends the battery state, resolves the launcher from the manifest and takes it, and each screen it
 * opens, through its lifecycle. It prints the visible texts of every window and writes a PNG of each
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String API_HOST = "ws2.upload.example";

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Device.pointHost(app, API_HOST, server.address());
        Device.battery(app, Integer.getInteger("battery.level", 64), Integer.getInteger("battery.plugged", 0),
                BatteryManager.BATTERY_HEALTH_GOOD, 315, 4200);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            if (intent.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("== started " + screen.getSimpleName());
                Robolectric.buildActivity(screen, intent).setup();
                shadowOf(app.getMainLooper()).idle();
            } else {
                System.out.println("== asked the system for " + intent.getAction());
            }
            intent = shadowOf(app).getNextStartedActivity();
        }

        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            String title = String.valueOf(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
            String name = i + "-" + title.substring(title.lastIndexOf('.') + 1);
            System.out.println("== window " + name);
            printTexts(root);
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File("target", name + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   picture: " + png.getPath());
            }
        }
        server.stop();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("   [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
