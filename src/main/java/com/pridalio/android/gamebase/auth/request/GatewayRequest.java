/*
 * Base for all auth gateway requests. It fixes the "gateway" target and the request settings
 * passed to ApiRequest, and offers static helpers that build the payload maps the subclasses
 * attach. createSystemInfo collects device and app details from the GamebaseSystemInfo singleton.
 * createIdPInfo and the token-info helpers turn provider credentials into the maps the server
 * reads. Subclasses call super first and then add parameters and payloads, and some of them pass a
 * null access token for requests sent before login.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.websocket.ApiRequest;

import java.util.HashMap;
import java.util.Map;

class GatewayRequest extends ApiRequest {

    /**
     * apiId names the server API, for example "logout" or "tokenLogin", and each subclass passes
     * its own.
     */
    GatewayRequest(@NonNull String apiId,
                   @NonNull String accessToken,
                   @NonNull String apiVersion,
                   @NonNull String appId) {
        super("gateway", apiId, apiVersion, appId, accessToken, 10);
    }

    /**
     * Builds a new map on each call, with 14 entries read from GamebaseSystemInfo. Subclasses
     * attach it under the "member" payload key.
     */
    static Map<String, Object> createSystemInfo() {
        Map<String, Object> systemInfo = new HashMap<>();
        systemInfo.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        systemInfo.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        systemInfo.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        systemInfo.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        systemInfo.put("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        systemInfo.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        systemInfo.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        systemInfo.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        systemInfo.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        systemInfo.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        systemInfo.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        systemInfo.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        systemInfo.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        systemInfo.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        return systemInfo;
    }

    /**
     * Required fields are always included, and optional fields are included only when non-empty.
     * For example, a credential with only accessToken "abc" yields {idPCode, clientId,
     * accessToken}. A null or empty clientSecret, accessTokenSecret or authorizationCode is left
     * out entirely rather than sent as null.
     */
    static Map<String, Object> createIdPInfo(@NonNull AuthProviderConfiguration providerConfiguration,
                                             @NonNull AuthCredential authCredential) {
        final String providerName = providerConfiguration.getProviderName();
        final String clientId = providerConfiguration.getClientId();
        final String clientSecret = providerConfiguration.getClientSecret();
        final String accessToken = authCredential.getAccessToken();
        final String accessTokenSecret = authCredential.getAccessTokenSecret();
        final String authorizationCode = authCredential.getAuthorizationCode();
        final Map<String, Object> extraParams = providerConfiguration.getExtraParams();

        // The provider name and client id are mandatory; every other field is optional.
        ArgumentChecker.checkNotNull(providerName, "providerName");
        ArgumentChecker.checkNotNull(clientId, "clientId");

        Map<String, Object> idPInfo = new HashMap<>();
        // The provider name goes out under the server key "idPCode".
        idPInfo.put("idPCode", providerName);
        idPInfo.put("clientId", clientId);

        if (!TextUtils.isEmpty(clientSecret)) {
            idPInfo.put("clientSecret", clientSecret);
        }

        if (!TextUtils.isEmpty(accessToken)) {
            idPInfo.put("accessToken", accessToken);
        }

        if (!TextUtils.isEmpty(accessTokenSecret)) {
            idPInfo.put("accessTokenSecret", accessTokenSecret);
        }

        if (!TextUtils.isEmpty(authorizationCode)) {
            idPInfo.put("authorizationCode", authorizationCode);
        }

        // The extra params stay nested as one map under the "extraParams" key and are not merged
        // into the top level. Putting them through a one-entry map has the same effect as a single
        // put.
        if (extraParams != null) {
            Map<String, Object> extraParamsMap = new HashMap<>();
            extraParamsMap.put("extraParams", extraParams);
            idPInfo.putAll(extraParamsMap);
        }

        return idPInfo;
    }

    /**
     * Both values are checked and sent, with the provider name under "idPCode" as in
     * createIdPInfo.
     */
    static Map<String, Object> createTokenInfo(@NonNull String providerName, @NonNull String accessToken) {
        ArgumentChecker.checkNotNull(providerName, "providerName");
        ArgumentChecker.checkNotNull(accessToken, "accessToken");

        Map<String, Object> tokenInfo = new HashMap<>();
        tokenInfo.put("idPCode", providerName);
        tokenInfo.put("accessToken", accessToken);
        return tokenInfo;
    }

    /**
     * Adds the optional extras under "extraParams" in the same nested form that createIdPInfo
     * uses. A null extras map leaves the token info unchanged.
     */
    static Map<String, Object> createTokenInfoWithExtra(@NonNull String providerName,
                                                        @NonNull String accessToken,
                                                        @Nullable Map<String, Object> extraParams) {
        Map<String, Object> tokenInfo = createTokenInfo(providerName, accessToken);

        if (extraParams != null) {
            Map<String, Object> extraParamsMap = new HashMap<>();
            extraParamsMap.put("extraParams", extraParams);
            tokenInfo.putAll(extraParamsMap);
        }

        return tokenInfo;
    }

}
