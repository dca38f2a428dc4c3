/*
 * Holds the text body of one HTTP answer as HttpClientWrapper.send reads it; send always sets it,
 * to an empty string when there was no body.
 */
package com.daltedex.smartdialer.net;

public class NativeHttpResponse {
    public String body;
}
