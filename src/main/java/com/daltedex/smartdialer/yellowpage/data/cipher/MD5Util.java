/*
 * Hashes a string with MessageDigest and writes the 16 digest bytes as hex.
 */
package com.daltedex.smartdialer.yellowpage.data.cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string.
 */
public class MD5Util {

    /**
     * @return the MD5 of the UTF-8 bytes, 32 lower-case hex digits
     */
    public static String getMD5(String text) {
        try {
            // The encoding is fixed to UTF-8, so the digest does not depend on the platform's
            // default charset. A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255 and %02x pads it, so byte −1 gives
                // "ff" and byte 5 gives "05".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
