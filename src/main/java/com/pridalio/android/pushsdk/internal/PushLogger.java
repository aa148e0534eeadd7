package com.pridalio.android.pushsdk.internal;

import android.util.Log;

/**
 * The class to support simple logging.
 */
public final class PushLogger {

    private PushLogger() {
    }

    private static final String TAG = "PUSH_SDK";
    /**
     * Off by default; only logDebug looks at this flag, and it is static and not synchronized.
     */
    private static boolean debugEnabled = false;

    /**
     * Logging a message in debug mode. In debug mode, we will log with d level(same with
     * Log.d of Android framework). The message will be ignored if debug mode is off.
     *
     * @param message the message
     */
    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * Logging an error message. It will be always logged. We will log it
     * with e level(same with Log.e of Android framework).
     *
     * @param message   the message
     * @param throwable the throwable
     */
    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Sets enable debug.
     *
     * @param enabled the enabled
     */
    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Is debug boolean.
     *
     * @return the boolean
     */
    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);

    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, message);
    }
}
