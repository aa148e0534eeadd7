package com.pridalio.android.gamebase.analytics.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * gameId, appId and gameKey are fixed at construction; serviceId, userId and memberNo are optional
 * and may be changed later, so the same instance can carry a user id set after login.
 */
public class EventParams {
    private final String gameId;
    private final String appId;
    private final String gameKey;
    private String serviceId;
    private String userId;
    private String memberNo;

    public EventParams(String gameId, String appId, String gameKey) {
        this.gameId = gameId;
        this.appId = appId;
        this.gameKey = gameKey;
    }

    @NonNull
    public String getGameId() {
        return gameId;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getGameKey() {
        return gameKey;
    }

    @Nullable
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(@Nullable String serviceId) {
        this.serviceId = serviceId;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(@Nullable String memberNo) {
        this.memberNo = memberNo;
    }
}
