/*
 * Sets up the device for the nearby tests and gives them helpers. device() resets the fast-tap
 * timestamp, starts an ApiServer and points the app's API domain, SIM number and location at it.
 * signIn() then logs in as a chosen number. tap() and texts() drive and read views. call() and
 * otherUser() act as a second device talking HTTP straight to the server that device() returned,
 * so device() has to run before them.
 */
package com.daltedex.smartdialer.nearby;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.voip.ServicePrefManager;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the nearby tests share: the device (SIM, location) pointed at the API stand-in, sign-in,
 * reading texts off a view tree, and a second user's calls.
 */
final class NearbyTests {
    /**
     * The SIM number, latitude and longitude that device() gives the emulated phone.
     */
    static final String NUMBER = "+8613800000001";
    static final double LAT = 31.2304;
    static final double LNG = 121.4737;

    private NearbyTests() {
    }

    /**
     * Returns the running server so the test can reach it through call() and otherUser().
     */
    static ApiServer device(Application app) throws Exception {
        // the app starts afresh: no tap of an earlier test counts against this test's first
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastClickTime", 0L);
        ApiServer server = ApiServer.start();
        // Redirects the app's configured API domain to the local server's address, so every app
        // request lands there.
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        Device.simNumber(app, NUMBER);
        Device.location(app, LAT, LNG);
        return server;
    }

    static void signIn(Application app, String number) throws InterruptedException {
        // Overwrites the SIM number that device() set, so the login that follows runs as the given
        // number.
        Device.simNumber(app, number);
        AccountUtil.login(app, "test");
        Screens.signIn(null);
    }

    /**
     * A tap a second after the last, so that no fast-tap guard drops it.
     */
    static void tap(View view) {
        // Moves the Robolectric main-looper clock one second forward and runs what fell due, so
        // the gap since the last tap clears the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * The texts of the shown views of this id under root, in layout order.
     */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Returning here drops the whole subtree, so a TextView under a GONE or INVISIBLE parent
        // is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A matching id on a view that is not a TextView adds nothing, but its children are still
        // searched. The depth-first pre-order walk gives the layout order.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /**
     * A call of another device to the API stand-in; the answer's JSON.
     */
    static JSONObject call(ApiServer server, String method, String pathAndQuery, String body) throws Exception {
        // pathAndQuery is appended right after the host and port, so it must start with "/", as
        // "/auth/login" does.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.address() + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        // A null body sends nothing and leaves doOutput off, for plain GETs.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // HttpURLConnection throws here on an error status, so a refused call fails the test
        // instead of returning JSON.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /**
     * Another user signs in on another device: its auth token and user id.
     */
    static String[] otherUser(ApiServer server, String phone) throws Exception {
        JSONObject result = call(server, "POST", "/auth/login", "{\"phone\":\"" + phone + "\"}").getJSONObject("result");
        // Index 0 is the auth token and index 1 the user id.
        return new String[]{result.getString("auth_token"), result.getString("user_id")};
    }
}
