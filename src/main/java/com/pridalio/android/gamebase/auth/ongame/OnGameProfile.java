/*
 * Wraps an OnGame user's fields as an AuthProviderProfile map and gives typed access to three of
 * them: auth type, user id and token id. The string constructor parses JSON into a map and throws
 * JSONException when the text is not valid JSON; the provider catches that to reject bad saved or
 * server data.
 */
package com.pridalio.android.gamebase.auth.ongame;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.Map;

import org.json.JSONException;

public class OnGameProfile extends AuthProviderProfile {
    public static final String AUTH_TYPE_KEY = "AuthType";
    public static final String USER_ID_KEY = "UserID";
    public static final String TOKEN_ID_KEY = "token_id";

    public OnGameProfile(@NonNull Object object) {
        super(object);
    }

    public OnGameProfile(@NonNull String jsonString) throws JSONException {
        super(JsonUtil.toMap(jsonString));
    }

    public OnGameProfile(@NonNull Map<String, Object> data) {
        super(data);
    }

    public String getAuthType() {
        return (String)get(AUTH_TYPE_KEY);
    }

    public void setAuthType(String authType) {
        put(AUTH_TYPE_KEY, authType);
    }

    public String getTokenId() {
        return (String)get(TOKEN_ID_KEY);
    }

    @Override
    public String getUserId() {
        return (String)get(USER_ID_KEY);
    }
}
