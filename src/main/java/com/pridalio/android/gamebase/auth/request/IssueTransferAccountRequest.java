/*
 * Builds the gateway "issueTransferAccount" request for a logged-in user. The access token goes to
 * the base request, and the user id is sent as the only parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ArgumentChecker;

public final class IssueTransferAccountRequest extends GatewayRequest {

    public IssueTransferAccountRequest(@NonNull String userId,
                                       @NonNull String accessToken,
                                       @NonNull String apiVersion,
                                       @NonNull String appId) {
        super("issueTransferAccount", accessToken, apiVersion, appId);

        // The check runs after super because the superclass constructor must come first.
        ArgumentChecker.checkNotNull(userId, "userId");

        addParameter("userId", userId);
    }
}
