/*
 * Makes the request as soon as it is created and finishes after handing the answer to
 * PermissionUtil, so it lives only while the dialog is up.
 */
package com.daltedex.permission.checker;

import android.app.Activity;
import android.os.Bundle;

/**
 * A see-through screen that shows the system's permission dialog for PermissionUtil and hands it
 * the answer.
 */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request can arrive with empty arrays; the listener then gets two empty
        // lists.
        PermissionUtil.onResult(permissions, grantResults);
        finish();
    }
}
