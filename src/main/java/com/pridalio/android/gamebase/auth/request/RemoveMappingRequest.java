/*
 * Builds the gateway "removeMapping" request that unlinks an identity provider from a user. The
 * provider name, user id and access token are all required and sent as parameters.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ArgumentChecker;

public final class RemoveMappingRequest extends GatewayRequest {

    public RemoveMappingRequest(String providerName,
                                String userId,
                                String accessToken,
                                @NonNull String apiVersion,
                                @NonNull String appId) {

        // super must come first, so the null checks run after the base request has already
        // received the access token.
        super("removeMapping", accessToken, apiVersion, appId);

        ArgumentChecker.checkNotNull(providerName, "providerName");
        ArgumentChecker.checkNotNull(userId, "userId");
        ArgumentChecker.checkNotNull(accessToken, "accessToken");

        // The provider name is sent under "idPCode", matching the key that the IdP info maps use.
        addParameter("idPCode", providerName);
        addParameter("userId", userId);
        addParameter("accessToken", accessToken);
    }
}
