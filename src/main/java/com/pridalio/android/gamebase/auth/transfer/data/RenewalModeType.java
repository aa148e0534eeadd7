package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How a transfer account is renewed; its name is sent as {@code renewalModeType}.
 */
public enum RenewalModeType {
    /**
     * The constant name is the value sent, so renaming a constant changes the request.
     */
    AUTO,
    MANUAL
}
