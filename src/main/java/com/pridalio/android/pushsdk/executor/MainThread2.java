package com.pridalio.android.pushsdk.executor;

import android.os.Handler;
import android.os.Looper;

public final class MainThread2 {

    /**
     * Bound to the main looper, so a posted runnable runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThread2() {}

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
