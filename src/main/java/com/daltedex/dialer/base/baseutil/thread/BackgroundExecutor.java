package com.daltedex.dialer.base.baseutil.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread, on a pool for each kind of work.
 */
public class BackgroundExecutor {

    public enum ThreadType {
        NETWORK, IO, CALCULATION
    }

    private static final ExecutorService sNetwork = Executors.newCachedThreadPool();
    private static final ExecutorService sOther = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable, ThreadType type) {
        (type == ThreadType.NETWORK ? sNetwork : sOther).execute(runnable);
    }
}
