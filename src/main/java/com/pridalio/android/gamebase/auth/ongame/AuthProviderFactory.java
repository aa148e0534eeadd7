/*
 * Supplies the AuthProvider implementation, a new AuthOnGameProvider on each call.
 */
package com.pridalio.android.gamebase.auth.ongame;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

public final class AuthProviderFactory {
    public static AuthProvider create() {
        return new AuthOnGameProvider();
    }
}
