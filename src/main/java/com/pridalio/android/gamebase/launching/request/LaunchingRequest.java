/*
 * Builds the parameter set shared by both launching requests under the "launching" API group.
 * Device, app and locale values are read from the GamebaseSystemInfo singleton at construction, so
 * each request carries the values that are current when it is built.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.ApiRequest;

/**
 * Package-private, so only classes in this package can extend it.
 */
class LaunchingRequest extends ApiRequest {

    LaunchingRequest(@NonNull String name, @Nullable String userId, long lastCheckedNoticeTime, @NonNull String serverApiVersion, @NonNull String applicationId, @Nullable final String sessionToken, int retryCountMax) {
        super("launching", name, serverApiVersion, applicationId, sessionToken, retryCountMax);
        // The appId parameter is read from system info rather than from the applicationId
        // argument; LaunchingClient fills both from the same source.
        addParameter("appId", GamebaseSystemInfo.getInstance().getAppId());
        addParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());

        // A null or empty user id leaves the parameter out entirely rather than sending an empty
        // value.
        if (TextUtils.isEmpty(userId) == false) {
            addParameter("userId", userId);
        }

        addParameter("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        addParameter("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        addParameter("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        addParameter("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        addParameter("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        addParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        addParameter("displayLanguage", GamebaseSystemInfo.getInstance().getConfigurationLanguageCode());
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        addParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        // Always sent; it is 0 when LaunchingClient has no info provider.
        addParameter("lastCheckedNoticeTime", lastCheckedNoticeTime);
    }
}
