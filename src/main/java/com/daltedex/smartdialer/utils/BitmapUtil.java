/*
 * Decodes bitmaps from a local path or an HTTP URL. The file path swallows out-of-memory and
 * yields null. The network path throws IOException on a connection failure or any status other
 * than 200, and yields null only when the body decodes to nothing.
 */
package com.daltedex.smartdialer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltedex.base.tplog.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads pictures from files and from the network.
 */
public class BitmapUtil {
    /**
     * Applied both to connecting and to reading, so a stalled download fails after 15 seconds
     * instead of hanging.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * The picture in the file; null when it can't be read or is too big for memory.
     */
    public static Bitmap getBitmapFromFile(String path) {
        try {
            // decodeFile also returns null for a missing or undecodable file rather than throwing.
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            TLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Downloads the picture; null when the answer is no picture.
     */
    public static Bitmap getBitmapFromOnlineUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // getResponseCode sends the request; a status other than 200 becomes an IOException
            // carrying the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed and the connection released on every path, including a
                // failed decode.
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
