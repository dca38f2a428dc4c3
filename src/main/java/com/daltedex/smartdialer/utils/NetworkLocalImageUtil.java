/*
 * Fetches image bytes over HTTP, with hosts rewritten through HttpClientWrapper.resolveAddress,
 * and writes and reads PNG bitmaps in local files. open builds the connection that
 * getImageFromNetwork reads. Failures there are logged and turned into null, while saveFile lets
 * write errors escape as IOException.
 */
package com.daltedex.smartdialer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.net.HttpClientWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures from the network and in local files. A host named in the app's hosts setting is reached
 * at the address given there.
 */
public class NetworkLocalImageUtil {
    private static final String TAG = "NetworkLocalImageUtil";

    /**
     * Opens a GET of the URL, its host resolved through the hosts setting.
     */
    public static HttpURLConnection open(String url) throws IOException {
        URL target = new URL(url);
        String address = HttpClientWrapper.resolveAddress(target.getHost(), target.getPort() < 0 ? 80 : target.getPort());
        // The URL is rebuilt from the protocol, the resolved address and getFile (path plus
        // query); any fragment or user info in the original is not carried over.
        URL resolved = new URL(target.getProtocol() + "://" + address + target.getFile());
        HttpURLConnection connection = (HttpURLConnection) resolved.openConnection();
        // Only timeouts are set here; the request goes out when the caller first reads from the
        // connection, e.g. the response code.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /**
     * @return the picture's bytes, or null when it could not be had
     */
    public static byte[] getImageFromNetwork(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // A non-200 answer gives null without logging.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The whole body is buffered in memory before it is returned.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            // A malformed URL also lands here, since MalformedURLException is an IOException; the
            // log includes the URL.
            TLog.e(TAG, "%s: %s", url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the bitmap as PNG, making the file's folder when missing.
     *
     * @return whether it was written
     */
    public static boolean saveFile(Bitmap bitmap, File file) throws IOException {
        File dir = file.getParentFile();
        // mkdirs returns false for an existing folder, so isDirectory separates that case from a
        // real failure. A file with no parent folder skips the check.
        if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect on PNG, which is lossless. The stream is closed even
            // when compress fails or throws.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * @return the picture in the file, or null
     */
    public static Bitmap readFile(String path) {
        // A missing or undecodable file also yields null, because decodeFile returns null rather
        // than throwing.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
