/*
 * A process-wide singleton that turns the page-loading events of in-app message pages into usage
 * records under the "path_presentation" path, one record per event keyed by the page's URL.
 */
package com.daltedex.smartdialer.inappmessage;

import com.daltedex.smartdialer.usage.StatRecorder;

/**
 * The client of the in-app messages ("presentations"): web pages that start and finish loading
 * are reported to it.
 */
public class PresentationClient {
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads; null until getInstance is first called, which is all isInitialized looks
     * at.
     */
    private static volatile PresentationClient sInstance;

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static PresentationClient getInstance() {
        // The outer check skips the lock once the instance exists; the inner one keeps two racing
        // threads from creating two instances.
        if (sInstance == null) {
            synchronized (PresentationClient.class) {
                if (sInstance == null) {
                    sInstance = new PresentationClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * A page started loading.
     */
    public void webPageLoaded(String url) {
        StatRecorder.record("path_presentation", "web_page_loaded", url);
    }

    /**
     * A page finished loading and shows.
     */
    public void webPageOpened(String url) {
        StatRecorder.record("path_presentation", "web_page_opened", url);
    }
}
