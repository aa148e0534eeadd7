package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * What a transfer account renewal changes; its name is sent as {@code renewalTargetType}.
 */
public enum RenewalTargetType {
    /**
     * The constant name is the value sent, so renaming a constant changes the request.
     */
    PASSWORD,
    ID_PASSWORD
}
