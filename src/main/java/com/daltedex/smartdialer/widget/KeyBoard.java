/*
 * A constants holder with no state; its one value is read through a static getter and cannot
 * change at run time.
 */
package com.daltedex.smartdialer.widget;

/**
 * The dial pad's keyboard measures.
 */
public class KeyBoard {
    /** In single-hand mode the pad takes this share of its full size. */
    private static final double SINGLE_HAND_PROPORTION = 0.8;

    public static double getSingleHandProportion() {
        return SINGLE_HAND_PROPORTION;
    }
}
