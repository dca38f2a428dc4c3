package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener (not served by any registry), under the name
 * its callers use.
 */
public interface b {
    void onComplete(Object response);

    void onError(d error);

    void onCancel();
}
