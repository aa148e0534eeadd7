/*
 * Sends identity-provider logins and token logins over the Gamebase web socket and turns each
 * asynchronous response into a success or failure callback. Both request methods check their
 * required arguments and build a gateway request carrying this manager's apiVersion and appId.
 * They then hand that request to GamebaseWebSocket.request. Each response handler first tries to
 * parse an AuthToken from the raw JSON. It then checks, in this order, for a transport error, a
 * server-side failure and an unreadable body before it reports success. Token login failures also
 * tell the caller whether to clear the stored token and the last logged-in provider.
 */
package com.pridalio.android.gamebase.auth.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.PurchaseExceptions;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import java.util.Map;

public final class AuthLoginManager implements LoginApi {

    public static final String TAG = AuthLoginManager.class.getSimpleName();

    /**
     * Error domain passed both to PurchaseExceptions.createAuthException and to
     * GamebaseError.newError, so every failure raised here carries this name.
     */
    public static final String AUTH_LOGIN_NAME = "com.pridalio.android.gamebase.auth.login.AuthLogin";
    public static final boolean ENABLED_FLAG = true;
    public static final boolean DISABLED_FLAG = false;

    /**
     * GB API를 호출하기 위한 인스턴스
     */
    private final GamebaseWebSocket gamebase;

    /**
     * 웹 소켓 통신을 위한 apiVersion
     */
    private final String apiVersion;

    /**
     * 웹 소켓 통신을 위한 appId
     */
    private final String appId;

    /**
     * @param gamebase WebSocket 객체
     * @param apiVersion Gamebase API version
     * @param appId Gamebase AppId
     */
    public AuthLoginManager(GamebaseWebSocket gamebase, String apiVersion, String appId) {
        // The socket, API version and app id are fixed at construction and shared by both request
        // methods.
        this.gamebase = gamebase;
        this.apiVersion = apiVersion;
        this.appId = appId;
    }

    @Override
    public void requestLoginWithIdPCredential(@NonNull AuthProviderConfiguration authProviderConfiguration,
                                              @NonNull AuthCredential authProviderCredential,
                                              @NonNull final IdPLoginCallback callback) {
        Logger.d(TAG, "requestLoginWithIdPCredential()");

        // The credential contents are checked later, when GatewayRequest.createIdPInfo requires a
        // provider name and a client id.
        ArgumentChecker.checkNotNull(authProviderConfiguration, "authProviderConfiguration");
        ArgumentChecker.checkNotNull(authProviderCredential, "authProviderCredential");

        // apiVersion and appId come from this manager, so every login request is sent under the
        // same app identity.
        IdPLoginRequest request = new IdPLoginRequest(authProviderConfiguration, authProviderCredential, apiVersion, appId);

        gamebase.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                // Parsing happens before any error check, so a failure callback can still receive
                // whatever token the error body contained.
                AuthToken authToken = null;
                try {
                    // response 또는 response의 raw json이 null일 수 있고, 파싱은 실패하더라도 문제없이 넘어가야 한다.
                    authToken = ValueObject.fromJson(response.getRawJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // A transport-level error wins over the response contents and is passed through
                // unchanged, together with any token that could be parsed.
                if (error != null) {
                    callback.onFailure(authToken, error);
                    return;
                }

                // From here on the handler relies on a response being present whenever no error
                // was given.
                ArgumentChecker.checkNotNull(response, "response");
                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request idpLogin failed (" + response.getRawJson() + ")");
                    // A server-side failure becomes an auth exception tagged with the "idPLogin"
                    // API name, built from the response.
                    error = PurchaseExceptions.createAuthException(AUTH_LOGIN_NAME, "idPLogin", response);
                    callback.onFailure(authToken, error);
                    return;
                }

                // A successful response whose body could not be read as a token fails with
                // code 4 (invalid JSON format).
                if (authToken == null) {
                    callback.onFailure(null, GamebaseError.newError(AUTH_LOGIN_NAME, GamebaseError.INVALID_JSON_FORMAT));
                    return;
                }

                Logger.d(TAG, "Request idpLogin successful");
                // The whole token is written to the info log on each successful login.
                Logger.i(TAG, "authToken: " + authToken.toString());

                // A callback receives success only when there was no error, the response was
                // successful and a token was parsed.
                callback.onSuccess(authToken);
            }
        });
    }

    @Override
    public void requestTokenLogin(@NonNull String providerName,
                                  @NonNull String accessToken,
                                  @Nullable Map<String, Object> extraParams,
                                  @NonNull final TokenLoginCallback callback) {

        Logger.d(TAG, "requestTokenLogin()");

        ArgumentChecker.checkNotNull(providerName, "providerName");
        ArgumentChecker.checkNotNull(accessToken, "accessToken");

        TokenLoginRequest request = new TokenLoginRequest(providerName, accessToken, extraParams, apiVersion, appId);

        // Same flow as the IdP login handler, except that each failure also carries the two reset
        // flags.
        gamebase.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                AuthToken authToken = null;
                try {
                    // response 또는 response의 raw json이 null일 수 있고, 파싱은 실패하더라도 문제없이 넘어가야 한다.
                    authToken = ValueObject.fromJson(response.getRawJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // Both flags start false, so a failure path that does not set them tells the
                // caller to keep the stored token and provider.
                boolean resetAuthToken = false;
                boolean resetLastLoggedInProvider = false;

                if (error != null) {
                    // 서버 응답 실패가 아니고, 네트워크나 기타 에러
                    resetAuthToken = true;
                    // For a transport error this path sends resetAuthToken = true and
                    // resetLastLoggedInProvider = false.
                    callback.onFailure(authToken, error, resetAuthToken, resetLastLoggedInProvider);
                    return;
                }

                ArgumentChecker.checkNotNull(response, "response");
                if (!response.isSuccessful()) {
                    // 서버에서 에러 응답을 받은 상태
                    Logger.v(TAG, "Request tokenLogin failed (" + response.getRawJson() + ")");
                    // For a server-side failure the response itself decides both flags, for
                    // example true and false to drop only the token.
                    resetAuthToken = response.shouldResetAuthToken();
                    resetLastLoggedInProvider = response.shouldResetLastLoggedInProvider();
                    error = PurchaseExceptions.createAuthException(AUTH_LOGIN_NAME, "tokenLogin", response);
                    callback.onFailure(authToken, error, resetAuthToken, resetLastLoggedInProvider);
                    return;
                }

                // As in requestLoginWithIdPCredential, an unreadable token fails with code 4; the
                // stored token and provider are kept.
                if (authToken == null) {
                    callback.onFailure(null, GamebaseError.newError(AUTH_LOGIN_NAME, GamebaseError.INVALID_JSON_FORMAT),
                            resetAuthToken, resetLastLoggedInProvider);
                    return;
                }

                Logger.d(TAG, "Request tokenLogin successful");
                Logger.i(TAG, "authToken: " + authToken.toString());

                // The flags are not part of success; the caller gets only the token.
                callback.onSuccess(authToken);
            }
        });
    }
}
