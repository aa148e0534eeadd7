package com.pridalio.android.logncrash.internal;

import android.util.Log;

/**
 * Default uncaught-exception handler installed by NeloLog's init. It turns the exception into a
 * CRASH event, saves it to the SDK's file (sent at the next start, as the process is dying), and
 * then hands the exception on to the handler that was installed before it.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    CrashHandler() {
        // Captured once here; a default handler installed later is never called by this one.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            NeloTransport transport = NeloLog.getInstance().getLogBuilder();
            NeloEvent event = transport.createThriftEvent(ex.toString(), LogLevel.FATAL.name(),
                    System.currentTimeMillis(), ex);
            event.addField("SymMethod", "proguard");
            event.addField("CrashStyle", "android-java");
            event.logType = "CRASH";
            new FileHandler(null, NeloLog.getLogQueue(), transport.config.host, transport.config.projectName)
                    .appendLogLine(event.toJsonString(transport.config, -1));
        } catch (Throwable e) {
            // Catching Throwable means a failure while saving still lets the exception reach the
            // previous handler.
            Log.e("LOGNCRASH", "[CrashHandler] saving the crash failed : " + e);
        }
        // With no previous handler, nothing more happens to the exception here.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
