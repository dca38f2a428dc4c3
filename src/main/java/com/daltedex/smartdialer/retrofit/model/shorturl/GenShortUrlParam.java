/*
 * Request body with the single long URL to shorten.
 */
package com.daltedex.smartdialer.retrofit.model.shorturl;

/**
 * Asks the server for a short URL of a long one.
 */
public class GenShortUrlParam {
    public String longUrl;
}
