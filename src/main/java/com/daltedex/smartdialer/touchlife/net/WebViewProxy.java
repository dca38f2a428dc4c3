/*
 * Clears the JVM's HTTP and HTTPS proxy system properties in the current process.
 */
package com.daltedex.smartdialer.touchlife.net;

import android.content.Context;

import com.daltedex.base.tplog.TLog;

/**
 * The proxy that the app's web pages may go through.
 */
public class WebViewProxy {
    private static final String TAG = "WebViewProxy";
    private static final String[] PROXY_KEYS = {
            "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"
    };

    /**
     * Turns the proxy off for the process of the given application class: its web views and HTTP
     * connections go direct.
     */
    public static void disable(Context context, String appClassName) {
        for (String key : PROXY_KEYS) {
            // clearProperty returns the old value, so only keys that were actually set get logged;
            // appClassName and the context feed only the log line.
            if (System.clearProperty(key) != null) {
                TLog.i(TAG, "%s: %s cleared in %s", appClassName, key, context.getPackageName());
            }
        }
    }
}
