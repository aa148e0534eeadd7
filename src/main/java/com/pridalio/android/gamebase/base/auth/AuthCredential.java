package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Gamebase 로그인에 IdP SDK가 획득한 액세스 토큰이나 인가코드 등의 정보를 전달하기위해 사용된다.
 */
public class AuthCredential {
    /**
     * Unused beyond holding the simple class name.
     */
    private final String className = AuthCredential.class.getSimpleName();

    private final Map<String, Object> credentials;

    /**
     * Creates a Credential with the authorization code.
     *
     * @param providerName         the {@link String} of for the provider name.
     * @param authorizationCode    the general use type for {@link String} of the authorization code that user logined.
     */
    public AuthCredential(@NonNull String providerName, @NonNull String authorizationCode) {
        // Token fields are left null; only the authorization code is set.
        this(providerName, null, null, authorizationCode);
    }

    /**
     * Creates a Credential with the access token and access token secret.
     *
     * @param providerName         the {@link String} of for the provider name.
     * @param accessToken          the general use type for {@link String} of the access that user logined.
     * @param accessTokenSecret    the secret key for the accessToken.
     */
    public AuthCredential(@NonNull String providerName, @NonNull String accessToken, @Nullable String accessTokenSecret) {
        this(providerName, accessToken, accessTokenSecret, null);
    }

    /**
     * All four keys are always present, with null for absent values, so toString and callers see a
     * fixed key set. The provider name is lower-cased for case-insensitive matching.
     */
    private AuthCredential(@NonNull String providerName, @Nullable String accessToken, @Nullable String accessTokenSecret, @Nullable String authorizationCode) {
        credentials = new HashMap<>();
        credentials.put(AuthCredentialKeys.PROVIDER_NAME, providerName.toLowerCase());
        credentials.put(AuthCredentialKeys.ACCESS_TOKEN, accessToken);
        credentials.put(AuthCredentialKeys.ACCESS_TOKEN_SECRET, accessTokenSecret);
        credentials.put(AuthCredentialKeys.AUTHORIZATION_CODE, authorizationCode);
    }

    /**
     * Uses the given map directly and lower-cases provider_name in place, so the caller's map
     * changes too. A non-String provider_name throws ClassCastException.
     */
    public AuthCredential(@NonNull Map<String, Object> map) {
        Object provider_name = map.get(AuthCredentialKeys.PROVIDER_NAME);
        if (provider_name != null) {
            map.put(AuthCredentialKeys.PROVIDER_NAME, ((String)provider_name).toLowerCase());
        }
        credentials = map;
    }

    /**
     * Get IdP name.
     *
     * @return  the IdP name
     */
    public String getProviderName() {
        // Throws NullPointerException when the map given to the map constructor had no
        // provider_name.
        return ((String)credentials.get(AuthCredentialKeys.PROVIDER_NAME)).toLowerCase();
    }

    /**
     * Get access Token.
     *
     * @return  the access token
     */
    public String getAccessToken() {
        return (String)credentials.get(AuthCredentialKeys.ACCESS_TOKEN);
    }

    /**
     * Get access token secret for the access token.
     *
     * @return  the access token secret
     */
    public String getAccessTokenSecret() {
        return (String)credentials.get(AuthCredentialKeys.ACCESS_TOKEN_SECRET);
    }

    /**
     * Get authorization code for IdP.
     *
     * @return  the authorization code
     */
    public String getAuthorizationCode() {
        return (String)credentials.get(AuthCredentialKeys.AUTHORIZATION_CODE);
    }

    @Override
    public String toString() {
        // Prints every value, access token and secret included.
        return credentials.toString();
    }
}
