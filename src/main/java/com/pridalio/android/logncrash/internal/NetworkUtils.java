package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts put on each event: the device's address (host) and the active network's type.
 */
final class NetworkUtils {
    /** Debug logging of the network layer (NeloLog.setDebugMode). */
    static boolean enabled = false;

    /** The first IPv4 address of an interface that is up and not loopback, else "localhost". */
    static String getHostName(Context context) {
        try {
            // A null interface list makes Collections.list throw; the catch then falls back to
            // localhost.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // Only IPv4 counts; the first match in interface order wins.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("LOGNCRASH", "[NetworkUtils] getHostName : " + e);
        }
        return "localhost";
    }

    /** The same as getHostName. */
    static String getHost(Context context) {
        return getHostName(context);
    }

    /** Name of the active network (e.g. WIFI, MOBILE), or "NONE" when there is none. */
    static String getNetworkType(Context context) {
        // A missing ConnectivityManager and a missing active network both give NONE.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected also reports NONE.
        return (info == null || !info.isConnected()) ? "NONE" : info.getTypeName();
    }
}
