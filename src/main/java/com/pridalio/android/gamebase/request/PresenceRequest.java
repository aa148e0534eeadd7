/*
 * Base for requests to the presence product. It passes the version, app id and access token from
 * EventParams to ApiRequest with a retry count of 5, then fills the payload with app, client and
 * device fields taken from EventParams and GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.analytics.event.EventParams;
import com.pridalio.android.gamebase.websocket.ApiRequest;

public class PresenceRequest extends ApiRequest
{
    public PresenceRequest(@NonNull String apiId, @NonNull EventParams eventParams)
    {
        super("presence", apiId, eventParams.getVersion(), eventParams.getAppId(), eventParams.getAccessToken(), 5);

        // userId and idPCode are added only when present, because addParameter and addPayload take
        // non-null values. userId goes into the parameters, not the payload.
        if (eventParams.getUserId() != null) {
            addParameter("userId", eventParams.getUserId());
        }

        if (eventParams.getIdPCode() != null) {
            addPayload("idPCode", eventParams.getIdPCode());
        }

        addPayload("appId", eventParams.getAppId());
        addPayload("clientVersion", eventParams.getClientVersion());
        addPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        addPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        addPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        addPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
    }
}
