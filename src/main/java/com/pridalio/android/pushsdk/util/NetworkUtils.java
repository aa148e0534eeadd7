/*
 * Reports whether the device has an active network, mapping the outcome to CONNECTED, DISCONNECTED
 * or UNKNOWN.
 */
package com.pridalio.android.pushsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.pridalio.android.pushsdk.internal.PushLogger;

public final class NetworkUtils {

    private NetworkUtils() {
        // Do nothing
    }

    /**
     * Gets connectivity state (connected/disconnected).
     *
     * @param context application context
     * @return connectivity state (connected/disconnected)
     */
    private static ConnectivityState getConnectivityState(Context context) {
        // Checked first because reading network info without ACCESS_NETWORK_STATE throws a
        // SecurityException; a missing permission gives UNKNOWN instead.
        final int permissionResult = context.checkPermission("android.permission.ACCESS_NETWORK_STATE", Process.myPid(), Process.myUid());
        if (permissionResult == PackageManager.PERMISSION_DENIED) {
            PushLogger.logDebug("android.permission.ACCESS_NETWORK_STATE permission is required!");
            return ConnectivityState.UNKNOWN;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null when the service is unavailable; that case is reported
        // as UNKNOWN, not DISCONNECTED.
        if (connMgr == null) {
            return ConnectivityState.UNKNOWN;
        }

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as CONNECTED; having no active network at all
        // gives DISCONNECTED.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return ConnectivityState.CONNECTED;
        } else {
            return ConnectivityState.DISCONNECTED;
        }
    }
}
