package com.pridalio.android.gamebase.analytics.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * appId, clientVersion and version are fixed at construction; accessToken, userId and idPCode
 * are optional and may be changed later, so the same instance can carry a user id set after login.
 */
public class EventParams {
    private final String appId;
    private final String clientVersion;
    private final String version;
    private String accessToken;
    private String userId;
    private String idPCode;

    public EventParams(String appId, String clientVersion, String version) {
        this.appId = appId;
        this.clientVersion = clientVersion;
        this.version = version;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getClientVersion() {
        return clientVersion;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(@Nullable String accessToken) {
        this.accessToken = accessToken;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    public String getIdPCode() {
        return idPCode;
    }

    public void setIdPCode(@Nullable String idPCode) {
        this.idPCode = idPCode;
    }
}
