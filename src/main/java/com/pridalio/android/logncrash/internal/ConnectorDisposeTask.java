/*
 * Timer task that disposes a CommonUtils connector once. The compare-and-set on its closed flag
 * lets only the first run that finds the flag false call dispose. Any exception is logged rather
 * than thrown to the timer thread.
 */
package com.pridalio.android.logncrash.internal;

import android.util.Log;

import java.util.TimerTask;

final class ConnectorDisposeTask extends TimerTask {
    private CommonUtils connector;

    ConnectorDisposeTask(CommonUtils connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        try {
            if (connector.closed.compareAndSet(false, true)) {
                connector.logDebug("[HttpsConnector] TimerTask run : dispose()");
                connector.dispose();
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[HttpsConnector] Close http error occur : " + e.getMessage());
        }
    }
}
