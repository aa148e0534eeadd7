package com.pridalio.android.gamebase.auth.ongame.b;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.ongame.c.EnvType;
import com.pridalio.android.gamebase.auth.ongame.c.ServerConstants;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class OnGameConfiguration {

    private final String clientId;
    private final String redirectUrl;
    private final String type;
    private final String baseUrl;

    public OnGameConfiguration(String clientId, EnvType envType, String baseUrl) {
        this.clientId = clientId;
        this.envType = envType;

        // Field initializers run before the constructor body, so defaultRedirectUrl is already set
        // here and redirectUrl always starts as the default.
        redirectUrl = defaultRedirectUrl;
        type = "mobile";

        // A null or empty baseUrl falls back to the server chosen by envType.
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        } else {
            // base url이 없다면, alpha, real로 구분하여 url을 셋팅합니다.
            this.baseUrl = this.envType == EnvType.ALPHA ? ServerConstants.ID_BASE_URL : ServerConstants.IDENTITY_BASE_URL;
        }
    }

    /**
     * OnGame Client ID를 가져옵니다.
     *
     * @return 클라이언트 ID
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * 기본적으로 셋팅된 redirectURL을 사용합니다.
     */
    public final String defaultRedirectUrl = "http://localhost";
    /**
     * 기본으로 셋팅된 type 값을 사용합니다.
     */
    public final String defaultType = "mobile";


    /// 전체 파라미터를 가집니다.
    public Map<String, Object> params;
    private String gameName;
    private HashMap<String, Object> loginWebViewParams;

    public static final String DISPLAY_LANGUAGE_CODE_KEY = "displayLanguageCode";
    private String displayLanguageCode;


    /**
     * Lookup order is params, then loginWebViewParams, then the resource value, then the default;
     * the first non-null wins, so an empty string still counts as set.
     */
    public void resolveDisplayLanguageCode(Map<String, Object> params, Map<String, Object> loginWebViewParams, String resourceDisplayLanguageCode, String defaultDisplayLanguageCode) {
        // Throws NullPointerException when params is null, and ClassCastException when the stored
        // value is not a String.
        String displayLanguageCode = (String) params.get(DISPLAY_LANGUAGE_CODE_KEY);
        if (displayLanguageCode == null && loginWebViewParams != null) {
            displayLanguageCode = (String) loginWebViewParams.get(DISPLAY_LANGUAGE_CODE_KEY);
        }
        if (displayLanguageCode == null) {
            displayLanguageCode = resourceDisplayLanguageCode;
        }
        this.displayLanguageCode = displayLanguageCode == null ? defaultDisplayLanguageCode : displayLanguageCode;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * params에서 loginWebView 항목들을 가져올 때 사용하는 키입니다.
     */
    public final String loginWebViewParamsKey = "login_webview_params";

    public HashMap<String, Object> getLoginWebViewParams() {
        // Read lazily from params and cached; once non-null, later changes to params under this
        // key are not seen.
        if (loginWebViewParams == null && params != null) {
            loginWebViewParams = (HashMap<String, Object>) this.params.get(loginWebViewParamsKey);
        }

        return loginWebViewParams;
    }

    private final EnvType envType;
    public final String gameNameKey = "game";


    public String getBaseUrl() {
        return this.baseUrl;
    }

    @Nullable
    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    /**
     * loginWebViewParams에 game key에서 설정된 game값을 가져옵니다.
     * 없을 경우 빈 스트링이 반환되므로, null 처리 하지 않아도 됩니다.
     * @return gameName
     */
    public String getGameName() {
        // gameName이 비어 있고, loginWebViewParams가 있는 경우 loginWebViewParams 에서 game 값을 읽어 반환합니다.
        if (TextUtils.isEmpty(this.gameName) && getLoginWebViewParams() != null) {
            // Reads through getLoginWebViewParams, which fills the cache from params when needed.
            this.gameName = (String) getLoginWebViewParams().get(gameNameKey);
        }
        // 여전히 gameName이 비어 있는 경우 빈 스트링을 반환합니다.
        if (TextUtils.isEmpty(this.gameName)) {
            Logger.w("OnGameConfiguration", "OnGame login parameter(game) is empty. This parameter should be set for analyzing. Set it to empty string.");
            // Caches the empty string, so later calls log the warning again and retry the lookup
            // until a non-empty value appears.
            this.gameName = "";
        }
        return this.gameName;
    }


    @Override
    public String toString() {
        String result = "OnGameConfiguration toString";
        result += "\nclientId: " + clientId;
        // Throws NullPointerException when envType is null.
        result += "\nenvType: " + envType.name();
        result += "\nbaseUrl: " +  baseUrl;
        result += "\nredirectUrl: " + redirectUrl;
        result += "\ntype: " + type;
        result += "\ndisplayLanguageCode: " + displayLanguageCode;
        result += "\ngameName: " + gameName;
        // Calls the getter rather than the field, so toString can fill the loginWebViewParams
        // cache as a side effect.
        result += "\nloginWebViewParam: " + getLoginWebViewParams();
        return result;
    }
}
