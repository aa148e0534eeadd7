/*
 * Builds the gateway "transferAccountWithIdPLogin" request, which logs in through an identity
 * provider while supplying transfer account credentials. The payload has IdP info, device system
 * info and the account id and password, and no Gamebase access token is sent.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import java.util.HashMap;

public final class TransferAccountWithIdPLoginRequest extends GatewayRequest {

    public TransferAccountWithIdPLoginRequest(final String id,
                                              final String password,
                                              AuthProviderConfiguration authProviderConfiguration,
                                              AuthCredential authProviderCredential,
                                              @NonNull final String apiVersion,
                                              @NonNull final String appId) {
        // null access token, as in IdPLoginRequest, since this request is sent before a Gamebase
        // login.
        super("transferAccountWithIdPLogin", null, apiVersion, appId);

        addPayload("idPInfo", createIdPInfo(authProviderConfiguration, authProviderCredential));
        addPayload("member", createSystemInfo());

        // Anonymous HashMap subclass filled in its initializer. The id and password are put as
        // given, so null or empty values are sent unchanged, unlike the normalization in
        // RenewTransferAccountRequest.
        addPayload("account", new HashMap<String, String>() {{
            put("id", id);
            put("password", password);
        }});
    }
}
