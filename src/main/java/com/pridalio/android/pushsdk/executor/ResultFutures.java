/*
 * Wraps an already known value in a Future by submitting a Callable that returns it to the shared
 * ExecutorPool, so get returns once a pool thread has run it.
 */
package com.pridalio.android.pushsdk.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class ResultFutures {

    private ResultFutures() {}

    public static <TResult> Future<TResult> completed(final TResult result) {
        return ExecutorPool.ExecutorHolder.INSTANCE.executor.submit(new Callable<TResult>() {
            @Override
            public TResult call() {
                return result;
            }
        });
    }

}
