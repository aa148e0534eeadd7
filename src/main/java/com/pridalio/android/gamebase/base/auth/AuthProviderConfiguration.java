/*
 * Holds an identity provider's setup values in one map, keyed by the constants below: the sdk map,
 * the launching IdP map, remote settings, extra parameters and additional user info. The
 * constructor stores the first three; every setter skips null input, so an absent part simply has
 * no entry. Getters read nested entries from those maps and return null, or false for the flags,
 * when the parent entry is missing or not a Map. getCombinedParams and getMergedParams join the
 * launching IdP "additional" JSON with the additional user info, differing only in which side wins
 * a key clash.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 런타임시 AuthProvider SDK 초기화, authorization에 사용되는 여러 설정값을 담는 역할을한다.
 */
public final class AuthProviderConfiguration {
    private final String providerName;
    /**
     * getValues hands out this same map, so changes a caller makes to it are seen by every getter
     * here.
     */
    private final Map<String, Object> values = new HashMap<>();
    public static final String GAMEBASE_NAME = "GAMEBASE";

    /**
     * Keys for top-level entries of values.
     */
    public static final String EXTRA_PARAMS_KEY = "runtime.idP.extraParams";
    public static final String ADDITIONAL_INFO_KEY = "user.additionalInfo";
    public static final String DISPLAY_LANGUAGE_KEY = "displayLanguage";
    public static final String LAUNCHING_IDP_KEY = "launching.app.idP";
    public static final String REMOTE_SETTINGS_KEY = "launching.tcgbClient.remoteSettings";

	public static final String SDK_KEY = "sdk";

    /**
     * Keys read from inside the sdk map, not from values itself.
     */
    public static final String APP_NAME_KEY = "appName";
    public static final String DEVICE_LANGUAGE_CODE_KEY = "deviceLanguageCode";
    public static final String DISPLAY_LANGUAGE_CODE_KEY = "displayLanguageCode";
    public static final String ZONE_TYPE_KEY = "zoneType";
    public static final String DEBUG_MODE_KEY = "isDebugMode";
    public static final String GUEST_ACCESS_TOKEN_KEY = "guestAccessToken";
    public static final String SANDBOX_KEY = "isSandbox";

    public AuthProviderConfiguration(@NonNull String providerName,
                                     @NonNull Map<String, Object> sdk,
                                     @NonNull Map<String, Object> launchingIdP,
                                     @Nullable Map<String, Object> remoteSettings
                                     ) {
        ArgumentChecker.check(providerName, "providerName");
        this.providerName = providerName;
        // Each setter ignores null, so for example a null remoteSettings leaves getRemoteSettings
        // and getLogSettings returning null.
        setSdk(sdk);
        setLaunchingIdp(launchingIdP);
        setRemoteSettings(remoteSettings);
    }

    @NonNull
    public Map<String, Object> getValues() {
        return this.values;
    }

    /**
     * A null argument is ignored rather than clearing the entry; a later non-null call replaces
     * the stored map.
     */
    public void setExtraParams(Map<String, Object> extraParams) {
        if (extraParams == null) {
            return;
        }
        values.put(EXTRA_PARAMS_KEY, extraParams);
    }

    public void put(String key, Object value) {
        // Null values and null or empty keys are dropped without storing anything.
        if (value == null || key == null || key.isEmpty()) {
            return;
        }

        values.put(key, value);
    }

    @Nullable
    public Map<String, Object> getExtraParams() {
        return (Map<String, Object>)values.get(EXTRA_PARAMS_KEY);
    }

    public void setAdditionalInfo(Map<String, Object> additionalInfo) {
        if (additionalInfo == null) {
            return;
        }
        values.put(ADDITIONAL_INFO_KEY, additionalInfo);
    }

    @Nullable
    public Map<String, Object> getAdditionalInfo() {
        return (Map<String, Object>)values.get(ADDITIONAL_INFO_KEY);
    }

    public void setLaunchingIdp(Map<String, Object> launchingIdP) {
        if (launchingIdP == null) {
            return;
        }
        values.put(LAUNCHING_IDP_KEY, launchingIdP);
    }

    @Nullable
    public Map<String, Object> getLaunchingIdp() {
        return (Map<String, Object>)values.get(LAUNCHING_IDP_KEY);
    }

    public void setRemoteSettings(Map<String, Object> remoteSettings) {
        if (remoteSettings == null) {
            return;
        }
        values.put(REMOTE_SETTINGS_KEY, remoteSettings);
    }

    @Nullable
    public String getClientId() {
        // The clientId entry is cast to String, so the launching IdP map is expected to hold a
        // String or nothing under that key.
        if (values.get(LAUNCHING_IDP_KEY) != null && values.get(LAUNCHING_IDP_KEY) instanceof Map) {
            return (String)((Map<String, Object>)values.get(LAUNCHING_IDP_KEY)).get("clientId");
        } else {
            return null;
        }
    }

    public void setSdk(Map<String, Object> sdk) {
        if (sdk == null) {
            return;
        }

        values.put(SDK_KEY, sdk);
    }

    @Nullable
    public String getClientSecret() {
        if (values.get(LAUNCHING_IDP_KEY) != null && values.get(LAUNCHING_IDP_KEY) instanceof Map) {
            return (String)((Map<String, Object>)values.get(LAUNCHING_IDP_KEY)).get("clientSecret");
        } else {
            return null;
        }
    }

    @Nullable
    public Map<String, Object> getAdditionalLaunchingInfo() {
        if (values.get(LAUNCHING_IDP_KEY) != null && values.get(LAUNCHING_IDP_KEY) instanceof Map) {
            // "additional" is stored as a JSON string and parsed into a fresh map; malformed JSON
            // is logged and null returned.
            String additionalStr = (String)((Map<String, Object>)values.get(LAUNCHING_IDP_KEY)).get("additional");
            try {
                return JsonUtil.toMap(additionalStr);
            } catch (JSONException e) {
                Logger.e("AuthProviderConfiguration", "Launching Idp Console Additional Information is invalid.");
                Logger.e("AuthProviderConfiguration", e.toString());
            } catch (NullPointerException e) {
                Logger.e("AuthProviderConfiguration", "Launching Idp Console doesn't have \"additional\" field.");
                Logger.e("AuthProviderConfiguration", e.toString());
            }
        }

        return null;
    }

    @Nullable
    public Map<String, Object> getRemoteSettings() {
        return (Map<String, Object>)values.get(REMOTE_SETTINGS_KEY);
    }

    @Nullable
    public Map<String, Object> getLogSettings() {
        // Log settings are the "log" entry nested inside the remote settings map.
        if (values.get(REMOTE_SETTINGS_KEY) != null && values.get(REMOTE_SETTINGS_KEY) instanceof Map) {
            Map<String, Object> remoteSettings = (Map<String, Object>)values.get(REMOTE_SETTINGS_KEY);
            if (remoteSettings == null) {
                return null;
            }
            return (Map<String, Object>)remoteSettings.get("log");
        } else {
            return null;
        }
    }

    @Nullable
    public Map<String, Object> getSdk() {
        return (Map<String, Object>)values.get(SDK_KEY);
    }

    @Nullable
    public String getAppName() {
    	if (values.get(SDK_KEY) != null && values.get(SDK_KEY) instanceof Map) {
            return (String)((Map<String, Object>)values.get(SDK_KEY)).get(APP_NAME_KEY);
        } else {
            return null;
        }
    }

    @Nullable
    public String getDeviceLanguageCode() {
    	if (values.get(SDK_KEY) != null && values.get(SDK_KEY) instanceof Map) {
            return (String)((Map<String, Object>)values.get(SDK_KEY)).get(DEVICE_LANGUAGE_CODE_KEY);
        } else {
            return null;
        }
    }

    @Nullable
    public String getDisplayLanguageCode() {
    	if (values.get(SDK_KEY) != null && values.get(SDK_KEY) instanceof Map) {
            return (String)((Map<String, Object>)values.get(SDK_KEY)).get(DISPLAY_LANGUAGE_CODE_KEY);
        } else {
            return null;
        }
    }

    @Nullable
    public String getZoneType() {
    	if (values.get(SDK_KEY) != null && values.get(SDK_KEY) instanceof Map) {
            return (String)((Map<String, Object>)values.get(SDK_KEY)).get(ZONE_TYPE_KEY);
        } else {
            return null;
        }
    }

    @Nullable
    public String getGuestAccessToken() {
    	if (values.get(SDK_KEY) != null && values.get(SDK_KEY) instanceof Map) {
            return (String)((Map<String, Object>)values.get(SDK_KEY)).get(GUEST_ACCESS_TOKEN_KEY);
        } else {
            return null;
        }
    }

    public boolean isSandbox() {
    	if (values.get(SDK_KEY) != null && values.get(SDK_KEY) instanceof Map) {
            // Returns false only when the sdk entry is absent or not a Map; otherwise the stored
            // value is unboxed, so the sdk map is expected to carry a Boolean under isSandbox.
            return (Boolean)((Map<String, Object>)values.get(SDK_KEY)).get(SANDBOX_KEY);
        } else {
            return false;
        }
    }

    public boolean isDebugMode() {
        if (values.get(SDK_KEY) != null && values.get(SDK_KEY) instanceof Map) {
            // Same rule as isSandbox: a present sdk map is expected to hold a Boolean under
            // isDebugMode.
            return (Boolean)((Map<String, Object>)values.get(SDK_KEY)).get(DEBUG_MODE_KEY);
        } else {
            return false;
        }
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * Starts from a copy of the additional user info, then launching values overwrite it. Example:
     * additionalInfo {a:1}, launching additional {a:2, b:3} gives {a:2, b:3}. Neither source map
     * is changed.
     */
    public Map<String, Object> getCombinedParams() {
        Map<String, Object> additionalLaunchingInfo = getAdditionalLaunchingInfo();
        Map<String, Object> additionalInfo = getAdditionalInfo();

        Map<String, Object> combinedParams;
        if (additionalInfo != null) {
            combinedParams = new HashMap<>(additionalInfo);
        } else {
            combinedParams = new HashMap<>();
        }

        if (additionalLaunchingInfo != null) {
            combinedParams.putAll(additionalLaunchingInfo);
        }
        return combinedParams;
    }

    /**
     * Reverse precedence of getCombinedParams: launching values first, then additional user info
     * overwrites. The same inputs {a:1} and {a:2, b:3} give {a:1, b:3}.
     */
    public Map<String, Object> getMergedParams() {
        Map<String, Object> additionalLaunchingInfo = getAdditionalLaunchingInfo();
        Map<String, Object> additionalInfo = getAdditionalInfo();

        Map<String, Object> mergedParams = new HashMap<>();
        if (additionalLaunchingInfo != null) {
            mergedParams.putAll(additionalLaunchingInfo);
        }

        if (additionalInfo != null) {
            mergedParams.putAll(additionalInfo);
        }

        return mergedParams;
    }

    @Override
    public String toString() {
        // Serializes the whole values map, nested maps included; a JSONException yields null
        // instead of a string.
        try {
            JSONObject jsonObject = (JSONObject) JsonUtil.toJSONObject(values);
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
