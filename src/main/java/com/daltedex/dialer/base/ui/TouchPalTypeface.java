/*
 * Names the typefaces for icon and keypad text; every one of them is the same shared object.
 */
package com.daltedex.dialer.base.ui;

import android.graphics.Typeface;

/**
 * The icon fonts. The icon glyph fonts are not shipped: each face is the system's default, so an
 * icon shows as its letter.
 */
public class TouchPalTypeface {
    /**
     * Because all of these are the same instance, no two constants can be told apart, even with
     * ==.
     */
    public static final Typeface ICON1 = Typeface.DEFAULT;
    public static final Typeface ICON2 = Typeface.DEFAULT;
    public static final Typeface ICON3 = Typeface.DEFAULT;
    public static final Typeface ICON1_V6 = Typeface.DEFAULT;
    public static final Typeface ICON2_V6 = Typeface.DEFAULT;
    public static final Typeface ICON3_V6 = Typeface.DEFAULT;
    public static final Typeface ICON4_V6 = Typeface.DEFAULT;
    public static final Typeface KEYBOARD = Typeface.DEFAULT;
    public static final Typeface DIALER_01 = Typeface.DEFAULT;
}
