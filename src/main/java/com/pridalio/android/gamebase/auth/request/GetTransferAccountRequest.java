/*
 * Builds the gateway "getTransferAccount" request for a logged-in user. The access token goes to
 * the base request, and the user id is sent as the only parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ArgumentChecker;

public final class GetTransferAccountRequest extends GatewayRequest {

    public GetTransferAccountRequest(@NonNull String userId,
                                     @NonNull String accessToken,
                                     @NonNull String apiVersion,
                                     @NonNull String appId) {
        super("getTransferAccount", accessToken, apiVersion, appId);

        // Java requires super to run first, so the userId check comes after the base request is
        // built.
        ArgumentChecker.checkNotNull(userId, "userId");
        addParameter("userId", userId);
    }
}
