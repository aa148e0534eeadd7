/*
 * Builds the gateway "tokenLogin" request from a provider name, access token and optional extra
 * params, with device system info attached; AuthLoginManager sends it.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public final class TokenLoginRequest extends GatewayRequest {

    public TokenLoginRequest(@NonNull String providerName,
                             @NonNull String accessToken,
                             @Nullable Map<String, Object> extraParams,
                             @NonNull String apiVersion,
                             @NonNull String appId) {
        // The access token is given to the base request and also copied into tokenInfo, where
        // createTokenInfo checks it.
        super("tokenLogin", accessToken, apiVersion, appId);

        addPayload("tokenInfo", createTokenInfoWithExtra(providerName, accessToken, extraParams));
        addPayload("member", createSystemInfo());
    }

}
