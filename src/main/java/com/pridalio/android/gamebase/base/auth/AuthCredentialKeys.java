package com.pridalio.android.gamebase.base.auth;

/**
 * AuthCredential 클래스에서 사용하는 key value
 */
public class AuthCredentialKeys {

    /**
     * 프로바이더 이름
     */
    public static final String PROVIDER_NAME = "provider_name";

    /**
     * access token
     */
    public static final String ACCESS_TOKEN = "access_token";

    /**
     * access token secret
     */
    public static final String ACCESS_TOKEN_SECRET = "access_token_secret";

    /**
     * 인가코드
     */
    public static final String AUTHORIZATION_CODE = "authorization_code";
}
