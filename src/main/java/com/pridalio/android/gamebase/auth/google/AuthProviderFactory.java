package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 * Found by name by AuthProviderManager for the "google" IdP.
 */
public final class AuthProviderFactory {
    /**
     * Looked up by name, so keep this class name and the static create signature.
     */
    public static AuthProvider create() {
        return new GoogleAuthProvider();
    }
}
