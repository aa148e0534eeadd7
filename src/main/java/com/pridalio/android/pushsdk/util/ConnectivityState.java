package com.pridalio.android.pushsdk.util;

/**
 * Network state information.
 */
public enum ConnectivityState {
    /**
     * Used when state cannot be read, as when permission or the service is missing.
     */
    UNKNOWN,
    CONNECTED,
    DISCONNECTED
}
