/*
 * Builds the gateway "idPLogin" request from an identity-provider configuration and credential. It
 * attaches the IdP info and device system info as payload; AuthLoginManager sends it.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

public final class IdPLoginRequest extends GatewayRequest {

    public IdPLoginRequest(AuthProviderConfiguration authProviderConfiguration,
                           AuthCredential authProviderCredential,
                           @NonNull String apiVersion,
                           @NonNull String appId) {
        // No Gamebase access token exists before login, so null is passed as the access token.
        super("idPLogin", null, apiVersion, appId);

        addPayload("idPInfo", createIdPInfo(authProviderConfiguration, authProviderCredential));
        addPayload("member", createSystemInfo());
    }
}
