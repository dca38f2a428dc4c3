/*
 * Receives one callback per requested permission, in request order, then one final call with both
 * lists; PermissionUtil makes these calls.
 */
package com.daltedex.permission.checker;

import java.util.List;

/**
 * Told the outcome of a permission request: each permission granted or denied, then the lists of
 * those granted and those denied.
 */
public interface PermissionListener {
    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    void onRequestComplete(List<String> permissionsGranted, List<String> permissionsDenied);
}
