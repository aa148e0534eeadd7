/*
 * Builds the gateway "renewTransferAccount" request. The user id is sent as a parameter, and the
 * payload carries the renewal mode, the renewal target and an account map with the new id and
 * password. Empty credentials are normalized to null.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.base.ArgumentChecker;

import java.util.HashMap;
import java.util.Map;

public final class RenewTransferAccountRequest extends GatewayRequest {

    public RenewTransferAccountRequest(String userId,
                                       String accessToken,
                                       RenewalModeType renewalMode,
                                       RenewalTargetType renewalTarget,
                                       String id,
                                       String password,
                                       @NonNull String apiVersion,
                                       @NonNull String appId) {
        super("renewTransferAccount", accessToken, apiVersion, appId);

        ArgumentChecker.checkNotNull(userId, "userId");

        addParameter("userId", userId);
        // The enums are sent by constant name, so renaming a constant changes what the server
        // receives; a null mode or target fails here.
        addPayload("renewalModeType", renewalMode.name());
        addPayload("renewalTargetType", renewalTarget.name());

        Map<String, Object> accountMap = new HashMap<>();
        // Both null and "" become null, so for example id "" and password "pw" send {id: null,
        // password: "pw"}.
        accountMap.put("id", (id == null || id.isEmpty()) ? null : id);
        accountMap.put("password", (password == null || password.isEmpty()) ? null : password);

        addPayload("account", accountMap);

    }
}
