package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's error of a request, under the name its callers use.
 */
public class d {
    public final int errorCode;
    public final String errorMessage;

    public d(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
