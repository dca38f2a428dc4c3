/*
 * Builds the in-app web page intent for a gold-egg URL through IntentUtil, always with the same
 * fixed flags.
 */
package com.daltedex.smartdialer.feeds.util;

import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.utils.IntentUtil;

public class GoldEggHelper {

    /**
     * The in-app browser on the gold-egg page.
     */
    public static Intent getWebViewIntent(Context context, String url) {
        return IntentUtil.viewLinkInOurWebPage(url, null, false, false, true);
    }
}
