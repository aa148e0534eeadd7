package com.pridalio.android.logncrash.internal;

/**
 * How a crash is shown to the user: SLIENT shows nothing.
 */
public enum LogMode {
    /**
     * The only constant, so a configured mode is always SLIENT.
     */
    SLIENT
}
