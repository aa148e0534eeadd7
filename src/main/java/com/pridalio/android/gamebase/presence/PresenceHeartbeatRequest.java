/*
 * Builds the presence "heartbeat" websocket request, filling its payload with the user's ID,
 * access token, identity provider code and device details read from GamebaseSystemInfo; appId goes
 * in both the request parameters and the payload.
 */
package com.pridalio.android.gamebase.presence;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.websocket.ApiRequest;

public final class PresenceHeartbeatRequest extends ApiRequest {

    public PresenceHeartbeatRequest(@NonNull String userId, @NonNull String accessToken, @NonNull String idpCode) {
        super(
                "presence", "heartbeat", GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), accessToken, 10
        );

        // appId is read once so that the parameter and the payload carry the same value.
        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        // The checks run after super() has already received accessToken; idpCode is not checked
        // and is added to the payload as given.
        ArgumentChecker.checkNotNull(userId, "userId");
        ArgumentChecker.checkNotNull(accessToken, "accessToken");

        addParameter("appId", appId);
        addPayload("appId", appId);
        addPayload("userId", userId);
        addPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        addPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        addPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        addPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        addPayload("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        addPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        addPayload("idPCode", idpCode);
    }
}
