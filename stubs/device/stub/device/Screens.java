package stub.device;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daltedex.dialer.base.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's part in running the app's screens: its main thread, whose clock keeps
 * pace with real time while the app's background work answers, and the system's activity starter:
 * the screens the app started, and the sign-in screen run through its lifecycle.
 */
public final class Screens {
    private static final long WAIT_MILLIS = 20000;

    private Screens() {
    }

    /**
     * Runs the main thread until done holds, at most 20 s.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        main.idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            main.idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * The system's part of a sign-in that the app asked for: the screen that asked (null when the
     * app asked from outside a screen) is paused, the sign-in screen runs until it closes, then
     * the asker resumes.
     */
    public static void signIn(Activity asker) throws InterruptedException {
        Intent intent = started(LoginActivity.class);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        if (asker != null) {
            // The asker is only paused and later resumed, never stopped and restarted, unlike the
            // system, which stops a screen that a full-screen one covers.
            system.callActivityOnPause(asker);
        }
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        waitFor(login.get()::isFinishing);
        login.pause().stop().destroy();
        if (asker != null) {
            system.callActivityOnResume(asker);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The intent of the screen the app started, once it has (at most 20 s); the screens started
     * before it are passed over.
     */
    public static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = next(screen)) != null);
        if (found[0] == null) {
            throw new AssertionError("not started: " + screen.getSimpleName());
        }
        return found[0];
    }

    private static Intent next(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }
}
