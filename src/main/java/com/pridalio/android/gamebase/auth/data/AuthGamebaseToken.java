package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The Gamebase token of a login reply ({@code token} object); stored as JSON in preferences.
 */
public class AuthGamebaseToken extends ValueObject {
    /**
     * No accessors: only code in this package reads these fields.
     */
    String accessToken;
    String accessTokenSecret;
}
