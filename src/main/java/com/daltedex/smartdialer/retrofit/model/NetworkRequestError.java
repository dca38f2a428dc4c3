/*
 * Unchecked exception carrying the server's error text, both as the exception message and through
 * getErrorMsg.
 */
package com.daltedex.smartdialer.retrofit.model;

/**
 * A request the server refused, with the message it gave.
 */
public class NetworkRequestError extends RuntimeException {
    private final String mErrorMsg;

    public NetworkRequestError(String errorMsg) {
        super(errorMsg);
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
