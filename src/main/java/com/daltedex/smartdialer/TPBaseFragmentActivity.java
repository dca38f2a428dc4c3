package com.daltedex.smartdialer;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that hold support fragments.
 */
public class TPBaseFragmentActivity extends FragmentActivity {
}
