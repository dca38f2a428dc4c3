/*
 * A checked exception whose message is always "network unavailable".
 */
package com.daltedex.andes.model.exception;

/**
 * A request that could not be made because the device has no network.
 */
public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException() {
        super("network unavailable");
    }
}
