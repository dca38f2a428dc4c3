/*
 * Opens feeds service links, either in an outside browser via ACTION_VIEW or in
 * TouchLifePageActivity, after normalising them with parseUrl. One eagerly created static instance
 * serves all callers.
 */
package com.daltedex.smartdialer.touchlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.smartdialer.touchlife.element.CTLink;

/**
 * The feeds' service links.
 */
public class TouchLifeManager {

    /**
     * The URL to load for a feeds link: one without a scheme is taken as an http address; null or
     * empty stays as it is.
     */
    public static String parseUrl(String link) {
        if (TextUtils.isEmpty(link)) {
            return link;
        }
        // The link is trimmed before the scheme test, so surrounding spaces don't stay in the
        // address.
        String url = link.trim();
        return Uri.parse(url).getScheme() == null ? "http://" + url : url;
    }

    private static final TouchLifeManager sInstance = new TouchLifeManager();

    public static TouchLifeManager getInstance() {
        return sInstance;
    }

    /**
     * Opens a service link: in the system's browser when external, else in the app's web page.
     */
    public void startService(Context context, CTLink link) {
        Intent intent;
        if (link.external) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parseUrl(link.link)));
        } else {
            // The needToken flag is passed on so the page decides whether to add the auth token.
            intent = new Intent(context, TouchLifePageActivity.class)
                    .putExtra(TouchLifePageActivity.EXTRA_URL_STRING, parseUrl(link.link))
                    .putExtra(TouchLifePageActivity.EXTRA_NEED_TOKEN, link.needToken);
        }
        // Starting an activity from a context that isn't an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
