/*
 * Shows a centred signing-in text while AccountUtil.signIn does the work. It finishes itself from
 * the callback, which runs on the UI thread after all listeners have been told.
 */
package com.daltedex.dialer.base.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;

/**
 * The sign-in screen that AccountUtil.login opens: it signs the device's number in and closes, so
 * the screen that asked is left while signing in and resumes after.
 */
public class LoginActivity extends Activity {
    static final String EXTRA_FROM = "login_from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.login_signing_in);
        setContentView(text);
        // The caller's tag from the intent is passed on unchanged so listeners can tell who asked;
        // it is null when the extra was not set.
        AccountUtil.signIn(getIntent().getStringExtra(EXTRA_FROM), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
