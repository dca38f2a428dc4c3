/*
 * Holds one process-wide thread pool for downloads. init creates it on the first call only,
 * isInitialized reports whether it exists, and getExecutor hands it out. All three are
 * synchronized on the class, so concurrent callers see a single pool.
 */
package com.daltedex.smartdialer.net.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's file downloads: the threads they run on, set up once.
 */
public class DownloadManager {
    private static ExecutorService sExecutor;

    public static synchronized boolean isInitialized() {
        return sExecutor != null;
    }

    /**
     * Sets up the download threads.
     */
    public static synchronized void init(Context context) {
        if (sExecutor == null) {
            // Two threads, so at most two downloads run at once and the rest wait in the pool's
            // queue.
            sExecutor = Executors.newFixedThreadPool(2);
        }
    }

    static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            // Throws at once if init has not run, so callers never receive a null pool.
            throw new IllegalStateException("DownloadManager.init was not called");
        }
        return sExecutor;
    }
}
