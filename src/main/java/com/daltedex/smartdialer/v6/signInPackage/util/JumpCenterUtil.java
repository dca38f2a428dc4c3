/*
 * goToPage either parks the jump in the static fields and starts sign-in, or clears them and
 * starts an activity chosen by type. A type other than the two constants opens nothing.
 */
package com.daltedex.smartdialer.v6.signInPackage.util;

import android.app.Activity;
import android.content.Intent;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.utils.IntentUtil;

/**
 * Opens where a task leads: a web page ("web", the path is its URL) or one of the app's screens
 * ("native", the path is its class). A jump that needs sign-in while signed out is kept in sType
 * and sPath and taken after the sign-in.
 */
public class JumpCenterUtil {
    public static final String TYPE_WEB = "web";
    public static final String TYPE_NATIVE = "native";
    public static String sType;
    public static String sPath;

    public static void goToPage(Activity activity, boolean needLogin, String type, String path) {
        if (needLogin && !AccountUtil.isLogged()) {
            sType = type;
            sPath = path;
            // goToPage never reads sType and sPath back; the code that continues after sign-in has
            // to take them from here.
            AccountUtil.login(activity, "JumpCenterUtil");
            return;
        }
        // Cleared before every direct jump so an older parked jump is not taken again later.
        sType = null;
        sPath = null;
        if (TYPE_WEB.equals(type)) {
            activity.startActivity(IntentUtil.viewLinkInOurWebPage(path, null, false, false, true));
        } else if (TYPE_NATIVE.equals(type)) {
            // setClassName with the activity as context looks the class up in this app's own
            // package.
            activity.startActivity(new Intent().setClassName(activity, path));
        }
    }
}
