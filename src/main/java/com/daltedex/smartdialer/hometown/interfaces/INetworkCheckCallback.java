/*
 * isSuccess is true when the user agreed and false otherwise.
 */
package com.daltedex.smartdialer.hometown.interfaces;

/**
 * Told whether the user agreed to play video on mobile data.
 */
public interface INetworkCheckCallback {
    void onNetworkCheckResult(boolean isSuccess);
}
