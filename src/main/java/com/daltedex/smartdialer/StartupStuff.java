/*
 * Holds setup applied to components the app creates; here, tagging a WebView's user agent with the
 * app's identity.
 */
package com.daltedex.smartdialer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

/**
 * Settings the app applies to what it starts up, such as its web views.
 */
public class StartupStuff {

    /**
     * Adds the app's package and version to the web view's user agent, once, so that the
     * app's web pages know who shows them.
     */
    public static void initUserAgent(WebSettings settings) {
        Context context = TPApplication.getAppContext();
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version code stands in, and that is itself 0 when
            // its own lookup fails too.
            versionName = String.valueOf(TPApplication.getCurVersionCode());
        }
        String mark = context.getPackageName() + "/" + versionName;
        String agent = settings.getUserAgentString();
        if (agent == null) {
            settings.setUserAgentString(mark);
        } else if (!agent.contains(mark)) {
            settings.setUserAgentString(agent + " " + mark);
        }
    }
}
