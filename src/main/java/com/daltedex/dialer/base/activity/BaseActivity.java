package com.daltedex.dialer.base.activity;

import android.app.Activity;

/**
 * Base of the chat module's plain screens.
 */
public class BaseActivity extends Activity {
}
