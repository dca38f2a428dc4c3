/*
 * Runs sign-in and sign-out against a local stub API server that the API domain is pointed at,
 * recording every account callback as text in heard. The SIM number decides the outcome. With a
 * number, the server gains a user and its id is stored; with none, sign-in ends in the
 * exit-by-user callback.
 */
package com.daltedex.dialer.base.account;

import android.app.Application;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.voip.ServicePrefManager;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback adds a short tag, so the order of events can be checked by comparing heard's
     * string form.
     */
    private final IAccountListener listener = new IAccountListener() {
        @Override
        public void onLoginSuccess(String loginFrom) {
            heard.add("in " + loginFrom);
        }

        @Override
        public void onLoginExitByUser(String loginFrom, int operation) {
            heard.add("failed " + loginFrom);
        }

        @Override
        public void onLogoutSuccess(boolean isSwitchAccount) {
            heard.add("out");
        }
    };
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        // Registration goes through a static call, so tearDown removes it; otherwise a later
        // test's events would also reach this instance's list.
        AccountUtil.registerListener(listener);
    }

    @After
    public void tearDown() {
        AccountUtil.unregisterListener(listener);
        server.stop();
    }

    private void login() throws InterruptedException {
        AccountUtil.login(app, "test");
        Screens.signIn(null);
    }

    @Test
    public void aNewNumberBecomesANewUserAndLogoutClearsTheAccount() throws Exception {
        Device.simNumber(app, "+8613900000002");
        login();
        assertEquals("[in test]", heard.toString());
        assertTrue(AccountUtil.isLogged());
        assertNotNull(server.userByPhone("+8613900000002"));
        // The server's user_id for that phone is the value the app stores under account_user_id.
        assertEquals(server.userByPhone("+8613900000002").getString("user_id"), PrefEssentialUtil.getKeyString("account_user_id", ""));

        AccountUtil.logout(app, false);
        assertFalse(AccountUtil.isLogged());
        // Logout clears the web-search auth token and the stored phone number along with the
        // logged-in state.
        assertNull(WebSearchLocalAssistant.getAuthToken());
        assertEquals("", PrefEssentialUtil.getKeyString("touchpal_phonenumber_account", ""));
        assertEquals("[in test, out]", heard.toString());
    }

    @Test
    public void noSimNumberMeansNoSignIn() throws Exception {
        login();
        // Without a SIM number no login succeeds, and the exit-by-user callback fires instead.
        assertEquals("[failed test]", heard.toString());
        assertFalse(AccountUtil.isLogged());
    }
}
