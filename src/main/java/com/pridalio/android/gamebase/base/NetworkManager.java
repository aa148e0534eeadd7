package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Receives connectivity broadcasts and tells one listener about each change of network type,
 * skipping repeats of the last type.
 */
public class NetworkManager extends BroadcastReceiver {
    /**
     * No active network.
     */
    public static final int TYPE_NOT = -1;
    /**
     * Mobile network type.
     */
    public static final int TYPE_MOBILE = 0;
    /**
     * WiFi network type.
     */
    public static final int TYPE_WIFI = 1;
    /**
     * Any network type that is not mobile network and wifi network.
     */
    public static final int TYPE_ANY = 2;

    /**
     * Listener interface for listening network connectivity change
     */
    public interface NetworkTypeListener {
        /**
         * Method called when received network connectivity change broadcast
         *
         * @param networkType changed network type
         */
        void onNetworkTypeChanged(int networkType);
    }

    /**
     * Listener for network connectivity change
     */
    private NetworkTypeListener listener;

    /**
     * Application context
     */
    private final Context context;

    /**
     * Last network type received
     */
    private Integer lastNetworkType;

    /**
     * @param context Application context
     */
    public NetworkManager(Context context) {
        // Registers itself in the constructor and is never unregistered here, so the context
        // passed in should live as long as this object. The receiver is registered before the
        // context field is set, so a broadcast arriving in between would see a null context.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.context = context;
    }

    private void notifyListener(int networkType) {
        if (listener != null) {
            listener.onNetworkTypeChanged(networkType);
        }
    }

    private void logIntent(Intent intent) {
        StringBuilder msg = new StringBuilder();
        msg.append("=================== Network Receiver Intent Info ===================");
        msg.append('\n');
        msg.append("action: ").append(intent.getAction());
        msg.append('\n');
        msg.append("component: ").append(intent.getComponent());
        msg.append('\n');

        Bundle extras = intent.getExtras();
        if (extras != null) {
            msg.append("extras: ");
            msg.append('\n');
            for (String key : extras.keySet()) {
                msg.append("- ");
                msg.append(key);
                msg.append(": ");
                msg.append(extras.get(key));
                msg.append('\n');
            }
        }

        msg.append("===================================================================");

        Logger.v("NetworkManager", msg.toString());
    }

    /**
     * Verify network is available.
     *
     * @param context application context
     * @return true when network is available, false when network is not available or unknown.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Verify network is connected.
     *
     * @param context application context
     * @return true when network is connected, false when network is disconnected or unknown.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Verify network is connected or connecting.
     *
     * @param context application context
     * @return true when network is connected or connecting, false when network is disconnected or unknown.
     */
    public static boolean isNetworkConnectedOrConnecting(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Retrieve type of the network.
     *
     * @param context application context
     * @return {@link #TYPE_MOBILE} for mobile network,
     * {@link #TYPE_WIFI} for WiFi network, {@link #TYPE_ANY} for any other network,
     * {@link #TYPE_NOT} when there is no active network.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else {
                return TYPE_ANY;
            }
        }

        return TYPE_NOT;
    }

    /**
     * Returns a human-readable name describing the connection type.
     *
     * @param context application context
     * @return the name of the network type or null if the type is not available
     */
    public static String getNetworkTypeName(Context context) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null ? networkInfo.getTypeName() : null;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and a null manager is treated the same as having no
        // active network.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Set listener to listen network connectivity change
     *
     * @param listener Listener for network connectivity change
     */
    public void setListener(NetworkTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Verify network is available.
     *
     * @return true when network is available, false when network is not available or unknown.
     */
    public boolean isNetworkAvailable() {
        return isNetworkAvailable(context);
    }

    /**
     * Verify network is connected.
     *
     * @return true when network is connected, false when network is disconnected or unknown.
     */
    public boolean isNetworkConnected() {
        return isNetworkConnected(context);
    }

    /**
     * Verify network is connected or connecting.
     *
     * @return true when network is connected or connecting, false when network is disconnected or unknown.
     */
    public boolean isNetworkConnectedOrConnecting() {
        return isNetworkConnectedOrConnecting(context);
    }

    /**
     * Retrieve type of the network.
     *
     * @return {@link #TYPE_MOBILE} for mobile network,
     * {@link #TYPE_WIFI} for WiFi network, {@link #TYPE_ANY} for any other network,
     * {@link #TYPE_NOT} when there is no active network.
     */
    public int getNetworkType() {
        return getNetworkType(context);
    }

    /**
     * Returns a human-readable name describing the connection type.
     *
     * @return the name of the network type or null if the type is not available
     */
    public String getNetworkTypeName() {
        return getNetworkTypeName(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logIntent(intent);

        // Checks the action filter.
        String action = intent.getAction();
        // getAction can be null for an explicit intent, and this call would then throw
        // NullPointerException.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Notifies the listener about the changed network type.
            int changedNetworkType = getNetworkType();

            // Handles the duplicate connectivity event.
            if (lastNetworkType != null && lastNetworkType == changedNetworkType) {
                Logger.d("NetworkManager", "It is the same network type"
                        + "as the last received network type (" + lastNetworkType + ").");
                return;
            }
            lastNetworkType = changedNetworkType;
            notifyListener(changedNetworkType);
        }
    }
}
