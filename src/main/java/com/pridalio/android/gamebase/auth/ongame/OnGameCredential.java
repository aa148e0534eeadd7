/*
 * Holds the tokens of an OnGame login: the access token goes to the base credential with null as
 * the third argument, and it is also kept in public fields together with the token id.
 */
package com.pridalio.android.gamebase.auth.ongame;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthCredential;

public class OnGameCredential extends AuthCredential {
    public String accessToken;
    public String tokenId;

    public OnGameCredential(@NonNull String providerName, @NonNull String accessToken, @NonNull String tokenId) {
        super(providerName, accessToken, null);
        this.accessToken = accessToken;
        this.tokenId = tokenId;
    }
}
