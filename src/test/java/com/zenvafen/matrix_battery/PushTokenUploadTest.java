/*
 * Checks how PushUtil uploads, binds and unbinds a push token on a local server, keyed by the
 * auth_token pref. Uploads run on ThreadExecutor, so each step is followed by uploaded() before
 * the server is read. A token saved without a sign-in fails and leaves push_token_to_noah_suc
 * false; saved again after signing in, it goes up. A saved token goes up again under a new
 * sign-in, or is unbound, only once the device's manufacturer is one the code accepts.
 */
package com.zenvafen.matrix_battery;

import android.app.Application;

import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.zenvafen.matrix_battery.officialpush.PushUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.device.Device;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTokenUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.pointHost(app, "ws2.upload.example", server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the uploads handed to ThreadExecutor so far are done.
     */
    private static void uploaded() throws InterruptedException {
        // Queues a task that only counts down a latch, then waits up to 30 s for it. This proves
        // earlier uploads are done only if ThreadExecutor runs its tasks one after another, in
        // order.
        final CountDownLatch done = new CountDownLatch(1);
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void tokenIsBoundUnderTheSignInAndUnboundAgain() throws Exception {
        PrefUtil.setKey("auth_token", "auth-1");
        PushUtil.saveAndUploadToken("push-1", "huawei");
        uploaded();
        assertEquals("push-1", server.pushToken("auth-1"));
        assertTrue(PrefUtil.getKeyBoolean("push_token_to_noah_suc", false));

        // Unbinding is done with the manufacturer set; afterwards the server holds no token for
        // auth-1.
        ShadowBuild.setManufacturer("HUAWEI");
        PushUtil.unbindSavedToken();
        uploaded();
        assertNull(server.pushToken("auth-1"));
    }

    @Test
    public void uploadWithoutSignInFailsAndIsTriedAgain() throws Exception {
        PushUtil.saveAndUploadToken("push-2", "xiaomi");
        uploaded();
        assertFalse(PrefUtil.getKeyBoolean("push_token_to_noah_suc", true));

        PrefUtil.setKey("auth_token", "auth-2");
        PushUtil.saveAndUploadToken("push-2", "xiaomi");
        uploaded();
        assertEquals("push-2", server.pushToken("auth-2"));
    }

    @Test
    public void savedTokenGoesUpOnlyFromAKnownPushRom() throws Exception {
        PrefUtil.setKey("auth_token", "auth-3");
        PushUtil.saveAndUploadToken("push-3", "meizu");
        uploaded();
        // Changes the sign-in after the upload. The saved token push-3 is expected to go up under
        // auth-4 only after the manufacturer is set, not before.
        PrefUtil.setKey("auth_token", "auth-4");

        PushUtil.uploadSavedToken();
        uploaded();
        assertNull(server.pushToken("auth-4"));

        ShadowBuild.setManufacturer("HUAWEI");
        PushUtil.uploadSavedToken();
        uploaded();
        assertEquals("push-3", server.pushToken("auth-4"));
    }
}
