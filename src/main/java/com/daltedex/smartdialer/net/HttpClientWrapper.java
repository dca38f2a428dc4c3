/*
 * A builder that collects host, port, api, method, message, timeouts and headers; send then opens
 * one HttpURLConnection and returns the body as text. Every setter returns this, so calls chain,
 * and nothing is reset by send, so the same instance can send again with the same settings. The
 * address comes from resolveAddress, which reads the hosts file on every call. Failures to connect
 * or read come back as null rather than as an exception.
 */
package com.daltedex.smartdialer.net;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Builds and sends one HTTP request. Request method 0 is GET, where the message is appended to the
 * api as its query; 1 is POST, where the message is the body. A host named in the hosts file of
 * the app's files directory ("name address:port" a line) is reached at that address.
 */
public class HttpClientWrapper {
    private static final String TAG = "HttpClientWrapper";

    private String mHost;
    /**
     * Used only when the hosts file does not name mHost.
     */
    private int mPort = 80;
    /**
     * Appended straight after "host:port", so it has to begin with a slash.
     */
    private String mApi = "";
    /**
     * Any value other than 1 is treated as GET.
     */
    private int mRequestMethod;
    private String mMessage;
    /**
     * Connect timeout; both timeouts default to 30 seconds.
     */
    private int mTimeOutMillis = 30000;
    private int mReadTimeOutMillis = 30000;
    private boolean mAllowGzip;
    private boolean mLogTraffic;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    /**
     * What an asynchronous request tells its caller: the answer's result, or why it failed (error
     * -1 when the server could not be reached, else the answer's resultCode as errorCode).
     */
    public interface RequestCallback {
        void successCallback(String result);

        void failedCallback(int error, int errorCode);
    }

    /**
     * @param channel the callers pass -1; it selects nothing here
     */
    public HttpClientWrapper(int channel) {
    }

    public HttpClientWrapper host(String host) {
        mHost = host;
        return this;
    }

    public HttpClientWrapper port(int port) {
        mPort = port;
        return this;
    }

    public HttpClientWrapper api(String api) {
        mApi = api;
        return this;
    }

    public HttpClientWrapper requestMethod(int requestMethod) {
        mRequestMethod = requestMethod;
        return this;
    }

    public HttpClientWrapper message(String message) {
        mMessage = message;
        return this;
    }

    public HttpClientWrapper timeOut(long time, TimeUnit unit) {
        // Sets both timeouts: 5 seconds, for example, gives 5000 ms for connecting and 5000 ms for
        // reading.
        mTimeOutMillis = (int) unit.toMillis(time);
        mReadTimeOutMillis = mTimeOutMillis;
        return this;
    }

    public HttpClientWrapper connectTimeOut(long time, TimeUnit unit) {
        // Only the connect timeout; the read timeout keeps its value.
        mTimeOutMillis = (int) unit.toMillis(time);
        return this;
    }

    public HttpClientWrapper readTimeOut(long time, TimeUnit unit) {
        mReadTimeOutMillis = (int) unit.toMillis(time);
        return this;
    }

    public HttpClientWrapper allowRequestGzip(boolean allow) {
        mAllowGzip = allow;
        return this;
    }

    public HttpClientWrapper addRequestHeader(String name, String value) {
        // LinkedHashMap sends headers in the order they were added, and adding the same name again
        // replaces its value.
        mHeaders.put(name, value);
        return this;
    }

    /**
     * Logs each request and its answer.
     */
    public HttpClientWrapper addNetworkInterceptor() {
        mLogTraffic = true;
        return this;
    }

    /**
     * @return the answer, or null when the server could not be reached
     */
    public NativeHttpResponse send() {
        boolean post = mRequestMethod == 1;
        String url = "http://" + resolveAddress() + mApi + (!post && mMessage != null ? mMessage : "");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(mTimeOutMillis);
            connection.setReadTimeout(mReadTimeOutMillis);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mAllowGzip) {
                // Set after the caller's headers, so it replaces any Accept-Encoding the caller
                // added.
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Also set after the caller's headers, so a POST always sends this content type
                // whatever the caller chose.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                // A null message sends an empty body.
                out.write((mMessage == null ? "" : mMessage).getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up read the error stream, so an error page still comes back as a
            // body and not as null. The status code itself is not kept in the response.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Decompresses only when the server says it used gzip, whether or not gzip was asked
            // for.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            NativeHttpResponse response = new NativeHttpResponse();
            response.body = read(in);
            if (mLogTraffic) {
                TLog.i(TAG, "%s %s -> %d %s", post ? "POST" : "GET", url, code, response.body);
            }
            return response;
        } catch (IOException e) {
            TLog.e(TAG, "%s %s", url, e);
            return null;
        } finally {
            // Runs on every path, including after the return above, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String resolveAddress() {
        return resolveAddress(mHost, mPort);
    }

    /**
     * @return "address:port" where the hosts setting names the host, else "host:port"
     */
    public static String resolveAddress(String host, int port) {
        // Only the first matching line counts: a line "h a:p" for host h returns "a:p", and the
        // port argument is then ignored. Lines that do not split into exactly two fields are
        // skipped.
        File hosts = new File(TPApplication.getAppContext().getFilesDir(), "hosts");
        if (hosts.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(hosts))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 2 && parts[0].equals(host)) {
                        return parts[1];
                    }
                }
            } catch (IOException e) {
                // A read error falls back to host:port.
                TLog.e(TAG, "hosts: %s", e);
            }
        }
        return host + ":" + port;
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream returns null when there is no error body, which here yields an empty
        // string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded once all bytes are in, so a multi-byte UTF-8 character split between two reads
        // is not broken.
        return out.toString("UTF-8");
    }
}
