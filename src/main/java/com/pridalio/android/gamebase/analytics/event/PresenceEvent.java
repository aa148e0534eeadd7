package com.pridalio.android.gamebase.analytics.event;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.websocket.ApiRequest;

/**
 * 사용자 상태 전송을 위한 Event
 */
public class PresenceEvent extends ApiRequest {

    /**
     * @param apiId 식별자
     * @param params {@link EventParams}
     */
    public PresenceEvent(@NonNull String apiId, @NonNull EventParams params) {
        // The first super argument is the product id, "presence" here; the trailing 5 is the
        // retry count.
        super("presence", apiId, params.getVersion(), params.getAppId(), params.getAccessToken(), 5);
        
        // userId may be null when it was never set on the params.
        addParameter("userId", params.getUserId());
        addPayload("appId", params.getAppId());
    }
}
