/*
 * Checked exception for a bad transport setting or missing context; the two-argument constructor
 * keeps only the message.
 */
package com.pridalio.android.logncrash.internal;

public final class TransportException extends Exception {
    public TransportException(final String message){
        super(message);
    }

    public TransportException(final String errorClass, final String errorMessage){
        super(errorMessage);
    }
}
