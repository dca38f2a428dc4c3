package com.tencent.connect.common;

/**
 * Stand-in for the QQ open SDK's constants (the SDK is served by no registry): the request codes
 * under which a share to QQ or QZone comes back to onActivityResult.
 */
public class Constants {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
}
