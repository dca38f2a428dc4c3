/*
 * Receives how a share ended, with the channel or package and the source it came from.
 */
package com.daltedex.smartdialer.share;

public interface IShareCallback {
    void onShareSucceed(String packageId, String source);

    void onShareFail(String packageId, String source);

    void onShareCancel(String packageId, String source);
}
