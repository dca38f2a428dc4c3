/*
 * Runs a retrying HTTP fetch on DownloadManager's executor and reports the outcome to an Android
 * Handler as one empty message. download() calls fetch() up to retries + 1 times and stops at the
 * first success. Each fetch streams the body into a sibling ".part" file and renames it onto the
 * target only after the streams are closed, so the target name never holds a half-written body.
 * The outcome message is sent once, after the loop, and only when a handler was given.
 */
package com.daltedex.smartdialer.net.android;

import android.os.Handler;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.utils.NetworkLocalImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one URL to a file on the download threads, then tells the handler: message
 * {@link #MSG_DONE} when the file is complete, {@link #MSG_FAILED} when it could not be had (the
 * file is then left absent). The file appears only once complete.
 */
public class SingleFileDownloader {
    public static final int MSG_DONE = 200;
    public static final int MSG_FAILED = 500;
    private static final String TAG = "SingleFileDownloader";

    private final String mUrl;
    private final File mFile;
    private final int mRetries;
    private final Handler mHandler;

    /**
     * @param retries how many more tries after a failed one
     */
    public SingleFileDownloader(String url, File file, int retries, Handler handler) {
        mUrl = url;
        mFile = file;
        mRetries = retries;
        mHandler = handler;
    }

    public void download() {
        DownloadManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // With retries 2 the loop calls fetch at most three times (i = 0, 1, 2). A
                // negative retries value makes no attempt at all, so the handler gets MSG_FAILED.
                for (int i = 0; i <= mRetries && !done; i++) {
                    done = fetch();
                }
                if (mHandler != null) {
                    // This is sent from the executor thread; the Handler delivers it on its own
                    // looper's thread.
                    mHandler.sendEmptyMessage(done ? MSG_DONE : MSG_FAILED);
                }
            }
        });
    }

    private boolean fetch() {
        // The temporary file sits beside the target: a.jpg is written as a.jpg.part, so the rename
        // stays within one directory.
        File part = new File(mFile.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            File dir = mFile.getParentFile();
            // mkdirs returns false both on failure and when the directory already exists, so
            // isDirectory tells the two apart. A null parent means a bare name with no directory
            // to create.
            if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
                return false;
            }
            connection = NetworkLocalImageUtil.open(mUrl);
            // Only 200 counts; any other status, such as 204 or 206, fails this try and moves on
            // to the next one.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // try-with-resources closes both streams before the rename below, so the part file is
            // complete when it is moved.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // A failed rename also counts as a failed try.
            return part.renameTo(mFile);
        } catch (IOException e) {
            // Read, write or connect errors log the URL, drop the partial file and fail this try.
            TLog.e(TAG, "%s: %s", mUrl, e);
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                // This runs on every path, including the early returns, so each try releases its
                // connection before the next one starts.
                connection.disconnect();
            }
        }
    }
}
