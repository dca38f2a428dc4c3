/*
 * Passes the task to BackgroundExecutor under its IO thread type and adds nothing else.
 */
package com.daltedex.dialer.base.baseutil.thread;

/**
 * Runs a task off the main thread.
 */
public class ThreadUtil {

    public static void runInNonUIThread(Runnable runnable) {
        BackgroundExecutor.execute(runnable, BackgroundExecutor.ThreadType.IO);
    }
}
