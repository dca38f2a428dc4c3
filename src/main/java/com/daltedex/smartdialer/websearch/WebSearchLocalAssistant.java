/*
 * Reads the sign-in token from the app's preference store on every call; nothing is cached here.
 */
package com.daltedex.smartdialer.websearch;

import com.daltedex.dialer.base.pref.PrefUtil;

public class WebSearchLocalAssistant {

    /**
     * The token of the signed-in account, stored by the sign-in; null while signed out.
     */
    public static String getAuthToken() {
        return PrefUtil.getKeyString("auth_token", null);
    }
}
