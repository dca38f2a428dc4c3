/*
 * A result code and a nested Result; the short URL is read as result.shortUrl.
 */
package com.daltedex.smartdialer.retrofit.model.shorturl;

/**
 * The server's short URL; resultCode 2000 is success.
 */
public class GenShortUrlResponse {
    public int resultCode;
    public Result result;

    public static class Result {
        public String shortUrl;
    }
}
