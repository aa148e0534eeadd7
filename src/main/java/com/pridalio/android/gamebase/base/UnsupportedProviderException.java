/*
 * Checked exception whose four constructors pass message and cause unchanged to Exception, so
 * callers must catch or declare it.
 */
package com.pridalio.android.gamebase.base;

public class UnsupportedProviderException extends Exception {

    public UnsupportedProviderException() {
        super();
    }

    public UnsupportedProviderException(String message) {
        super(message);
    }

    public UnsupportedProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedProviderException(Throwable cause) {
        super(cause);
    }
}
