/*
 * Package queries that work through the app context: whether another package is installed, and the
 * app's own label encoded for use in a URL query.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;

import com.daltedex.smartdialer.model.ModelManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PackageUtil {

    public static boolean isPackageInstalled(String packageName) {
        // Delegates to the battery module's PackageUtil, which has the same simple name, hence the
        // fully qualified call.
        return com.daltedex.battery.utils.PackageUtil.isAppInstalled(ModelManager.getContext(), packageName);
    }

    /**
     * The app's name, URL-encoded (UTF-8) for a query parameter.
     */
    public static String getEncodeAppName() {
        Context context = ModelManager.getContext();
        try {
            // The label is encoded as form data, so a space becomes +.
            return URLEncoder.encode(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached; rethrowing keeps the
            // signature free of the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
