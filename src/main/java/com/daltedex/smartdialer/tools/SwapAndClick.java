/*
 * Reads and writes the two swipe action keys in preferences, applying their defaults on read.
 * Nothing is cached, so each getter sees the latest setter's value.
 */
package com.daltedex.smartdialer.tools;

import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * The actions bound to swiping a contact left and right, by their action keys ("direct_call",
 * "direct_call_slot_one", "direct_call_slot_two", ...). Left calls by default; right does nothing
 * ("") until the user binds it.
 */
public class SwapAndClick {
    private static final String PREF_LEFT = "swap_left_action_key";
    private static final String PREF_RIGHT = "swap_right_action_key";

    public String getSwapLeftActionKey() {
        return PrefUtil.getKeyString(PREF_LEFT, "direct_call");
    }

    public void setSwapLeftActionKey(String key) {
        PrefUtil.setKey(PREF_LEFT, key);
    }

    public String getSwapRightActionKey() {
        // An empty key means no action, which is also what an unset preference returns.
        return PrefUtil.getKeyString(PREF_RIGHT, "");
    }

    public void setSwapRightActionKey(String key) {
        PrefUtil.setKey(PREF_RIGHT, key);
    }
}
