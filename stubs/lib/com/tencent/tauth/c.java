package com.tencent.tauth;

import android.content.Intent;

/**
 * Stand-in for the QQ open SDK's entry (not served by any registry), under the name its callers
 * use. a(data, listener) reads the result that the QQ app hands back: extra "result" is
 * "complete", "error" (with "error_code" and "error_message") or, when missing, a cancel.
 */
public class c {

    public static boolean a(Intent data, b listener) {
        String result = data == null ? null : data.getStringExtra("result");
        if ("complete".equals(result)) {
            listener.onComplete(data.getStringExtra("response"));
        } else if ("error".equals(result)) {
            listener.onError(new d(data.getIntExtra("error_code", -1), data.getStringExtra("error_message")));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
