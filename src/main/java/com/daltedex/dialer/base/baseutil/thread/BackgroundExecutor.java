/*
 * Holds two executors chosen by ThreadType, plus Rx schedulers. NETWORK tasks and network() share
 * one cached pool, while IO and CALCULATION tasks share a single thread.
 */
package com.daltedex.dialer.base.baseutil.thread;

import java.util.concurrent.ExecutorService;

import rx.Scheduler;
import rx.schedulers.Schedulers;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread, on a pool for each kind of work.
 */
public class BackgroundExecutor {

    public enum ThreadType {
        NETWORK, IO, CALCULATION
    }

    /**
     * The cached pool creates a thread for each concurrent task and reuses idle ones.
     */
    private static final ExecutorService sNetwork = Executors.newCachedThreadPool();
    /**
     * The single thread runs IO and CALCULATION tasks one at a time in submission order, so a long
     * task delays the rest.
     */
    private static final ExecutorService sOther = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable, ThreadType type) {
        (type == ThreadType.NETWORK ? sNetwork : sOther).execute(runnable);
    }

    /**
     * The scheduler for blocking work (network, files).
     */
    public static Scheduler io() {
        // Rx's own io pool, separate from both executors here.
        return Schedulers.io();
    }

    /**
     * The scheduler for network requests: the network pool.
     */
    public static Scheduler network() {
        // Wraps the same pool as execute(NETWORK), so Rx requests and plain network tasks share
        // threads.
        return Schedulers.from(sNetwork);
    }

    /**
     * The scheduler for timers that drive what the screen shows.
     */
    public static Scheduler intervalFg() {
        return Schedulers.computation();
    }
}
