package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.internal.PushResult;

/**
 * Result of a token registration, holding the token.
 *
 * @see #getToken()
 * @see PushRegisterCallback#onRegister(PushRegisterResult)
 */
public final class PushRegisterResult extends PushResult {

    private String token;

    /**
     * The token may be null when registration did not produce one.
     */
    PushRegisterResult(final int code, final String token) {
        super(code);
        this.token = token;
    }

    /**
     * Returns the device tokens.
     *
     * @return device tokens
     */
    public final String getToken() {
        return token;
    }

    /**
     * Object to the String.
     *
     * @return String
     */
    @Override
    public final String toString() {
        // Adds the token to the base result string.
        return "{" + super.toString() + "token='" + token + "'}";
    }
}
