/*
 * Builds the gateway "logout" request used by AuthLogoutManager. The user id and access token are
 * both checked and sent as parameters.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ArgumentChecker;

public final class LogoutRequest extends GatewayRequest {

    public LogoutRequest(@NonNull String userId,
                         @NonNull String accessToken,
                         @NonNull String apiVersion,
                         @NonNull String appId) {
        super("logout", accessToken, apiVersion, appId);

        ArgumentChecker.checkNotNull(userId, "userId");
        ArgumentChecker.checkNotNull(accessToken, "accessToken");

        addParameter("userId", userId);
        // The access token is passed to the base request and also sent again here as an explicit
        // parameter.
        addParameter("accessToken", accessToken);
    }

}
