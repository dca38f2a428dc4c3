/*
 * A plain Activity that the app's screens can extend; it adds nothing.
 */
package com.daltedex.smartdialer;

import android.app.Activity;

public class TPBaseActivity extends Activity {
}
