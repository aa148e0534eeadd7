/*
 * Builds the gateway "withdraw" request for a logged-in user. The access token goes to the base
 * request, and the user id is the only parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ArgumentChecker;

public final class WithdrawRequest extends GatewayRequest {

    public WithdrawRequest(String userId,
                           String accessToken,
                           @NonNull String apiVersion,
                           @NonNull String appId) {
        super("withdraw", accessToken, apiVersion, appId);

        // Only userId is checked here; the access token is passed to super unchecked.
        ArgumentChecker.checkNotNull(userId, "userId");

        addParameter("userId", userId);
    }
}
