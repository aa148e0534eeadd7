/*
 * Runs given Runnables on the app's main thread by posting them to a Handler bound to the main
 * Looper.
 */
package com.pridalio.android.pushsdk.executor;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThread() {}

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
