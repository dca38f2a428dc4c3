/*
 * Adds only a per-instance log tag to AppCompatActivity.
 */
package com.daltedex.smartdialer;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens; carries the screen's log tag. Its screens need an AppCompat
 * theme (the manifest gives them Theme.AppCompat.Light.NoActionBar).
 */
public class TPBaseAppCompatActivity extends AppCompatActivity {
    /**
     * Computed from the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
}
