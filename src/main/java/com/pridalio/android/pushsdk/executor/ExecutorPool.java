/*
 * Holds one process-wide cached thread pool, created when ExecutorHolder is first used;
 * ResultFutures submits its work to the public executor field.
 */
package com.pridalio.android.pushsdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorPool {

    public static final class ExecutorHolder {

        public static final ExecutorPool INSTANCE = new ExecutorPool();

        ExecutorHolder() {}

    }

    public ExecutorService executor;

    private ExecutorPool() {
        executor = Executors.newCachedThreadPool();
    }

    private static ExecutorService getExecutor() {
        return ExecutorHolder.INSTANCE.executor;
    }

}
