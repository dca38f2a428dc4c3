package com.daltedex.smartdialer.pref;

/**
 * Choices kept only while the app runs.
 */
public class MemoryVariable {
    /** the user agreed to play videos on mobile data */
    public static boolean IS_ALLOW_USE_MOBILE_FLOW_PLAY_VIDEO = false;
}
