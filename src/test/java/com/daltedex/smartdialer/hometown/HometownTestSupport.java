/*
 * Gives hometown tests a per-test API server, device setup, sign-in and helpers for reading views
 * and server state. startServer must run first. It zeroes static click timestamps, starts the
 * server, routes the API domain to it and sets the SIM number; the other helpers use the server
 * field it fills. open builds whichever activity a start method last requested, while texts and
 * tweet read the view tree and the server's tweet list.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.andes.utils.ClickUtils;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.voip.ServicePrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.device.Device;
import stub.device.Screens;
import stub.server.ApiServer;

/**
 * What the hometown tests share: the API stand-in, sign-in, waiting on its state, and opening the
 * screen a start method asked for.
 */
abstract class HometownTestSupport {
    /**
     * The phone number that startServer sets as the device's SIM number.
     */
    static final String NUMBER = "+8613800000001";
    final Application app = RuntimeEnvironment.getApplication();
    ApiServer server;

    void startServer() throws Exception {
        // the app starts afresh: no tap of an earlier test counts against this test's first
        ReflectionHelpers.setStaticField(ClickUtils.class, "sLastClickTime", 0L);
        // AppUtils keeps its own last-click time apart from ClickUtils, so both must be zeroed.
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastClickTime", 0L);
        server = ApiServer.start();
        // Resolving the app's configured API domain to the local server keeps all app traffic
        // inside the test.
        Device.pointHost(app, ServicePrefManager.getInst().getApiDomain(), server.address());
        Device.simNumber(app, NUMBER);
    }

    /** A check of the API stand-in's state. */
    interface ServerCheck {
        boolean holds() throws JSONException;
    }

    /** The check as a condition to wait for. */
    static BooleanSupplier server(ServerCheck check) {
        // BooleanSupplier cannot throw checked exceptions, so a JSONException is rethrown wrapped
        // in IllegalStateException.
        return () -> {
            try {
                return check.holds();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    void signIn() throws InterruptedException {
        // Marks the account as logged in for the user "test", then Screens.signIn with no activity
        // completes the sign-in.
        AccountUtil.login(app, "test");
        Screens.signIn(null);
    }

    /**
     * The screen the last start asked for, taken through its lifecycle as the system would; the
     * caller waits for what it reads.
     */
    <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // Screens.started returns the intent recorded for this class. Building with it passes that
        // intent's extras, such as the area code and the picture.
        Intent intent = Screens.started(screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The texts shown under a view, in order.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Only shown TextViews are collected, depth-first in child order, so hidden or GONE views
        // contribute nothing.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Scans the server's tweet array in order and returns null when no entry has this id.
     */
    JSONObject tweet(String id) throws JSONException {
        JSONArray tweets = server.hometownTweets();
        for (int i = 0; i < tweets.length(); i++) {
            if (tweets.getJSONObject(i).getString("id").equals(id)) {
                return tweets.getJSONObject(i);
            }
        }
        return null;
    }
}
