/*
 * Builds the gateway "addMapping" request that links an identity-provider credential to an
 * existing user. Both constructors send the user id and forcing flag as parameters, and the IdP
 * info and device system info as payload. They differ only in whether a forcing mapping key is
 * added.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

public final class AddMappingRequest extends GatewayRequest {

    /**
     * Variant without a forcing mapping key; the access token goes to the base request rather than
     * to the parameters.
     */
    public AddMappingRequest(String userId,
                             String accessToken,
                             boolean forcing,
                             AuthProviderConfiguration authProviderConfiguration,
                             AuthCredential authProviderCredential,
                             @NonNull String apiVersion,
                             @NonNull String appId) {
        super("addMapping", accessToken, apiVersion, appId);

        // Only userId is checked here; the provider name and client id are checked inside
        // createIdPInfo.
        ArgumentChecker.checkNotNull(userId, "userId");
        addParameter("userId", userId);
        addParameter("forcing", forcing);
        addPayload("idPInfo", createIdPInfo(authProviderConfiguration, authProviderCredential));
        addPayload("member", createSystemInfo());
    }


    /**
     * Same request as the first constructor plus a forcingMappingKey parameter.
     */
    public AddMappingRequest(String userId,
                             String accessToken,
                             boolean forcing,
                             String forcingMappingKey,
                             AuthProviderConfiguration authProviderConfiguration,
                             AuthCredential authProviderCredential,
                             @NonNull String apiVersion,
                             @NonNull String appId) {
        super("addMapping", accessToken, apiVersion, appId);

        ArgumentChecker.checkNotNull(userId, "userId");
        addParameter("userId", userId);
        addParameter("forcing", forcing);
        // The key is added as given; this constructor applies no null check to it.
        addParameter("forcingMappingKey", forcingMappingKey);
        addPayload("idPInfo", createIdPInfo(authProviderConfiguration, authProviderCredential));
        addPayload("member", createSystemInfo());
    }
}
