/*
 * Unchecked exception that carries OnGame login and logout failures; toString returns only the
 * message, so string concatenation shows no class name, and shows null when no message was given.
 */
package com.pridalio.android.gamebase.auth.ongame;

public class OnGameException extends RuntimeException {
    public OnGameException() {
    }

    public OnGameException(String message) {
        super(message);
    }

    public OnGameException(String message, Throwable cause) {
        super(message, cause);
    }

    public OnGameException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        return this.getMessage();
    }
}
