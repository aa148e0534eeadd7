/*
 * Sends a logout request for a user over the Gamebase web socket and reports the outcome through a
 * LogoutCallback. The manager holds the socket, API version and app id given at construction. Each
 * logout call checks the user id and access token, wraps them in a LogoutRequest and hands it to
 * GamebaseWebSocket.request. The response handler maps a transport error, a server-side failure or
 * success to the callback, in that order, and the callback receives no payload.
 */
package com.pridalio.android.gamebase.auth.logout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.PurchaseExceptions;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

public class AuthLogoutManager implements LogoutApi {
    public static final String TAG = AuthLogoutManager.class.getSimpleName();

    /**
     * Error domain used when a failed server response is turned into an auth exception.
     */
    public static final String AUTH_LOGOUT_NAME = "com.pridalio.android.gamebase.auth.logout.AuthLogout";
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
    public AuthLogoutManager(GamebaseWebSocket gamebase, String apiVersion, String appId) {
        // These values are reused for every logout request this manager sends.
        this.gamebase = gamebase;
        this.apiVersion = apiVersion;
        this.appId = appId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout(@NonNull String userId, @NonNull String accessToken, @NonNull final LogoutCallback callback) {
        Logger.d(TAG, "requestLogout()");

        // LogoutRequest checks the same two values again in its own constructor.
        ArgumentChecker.checkNotNull(userId, "userId");
        ArgumentChecker.checkNotNull(accessToken, "accessToken");

        LogoutRequest request = new LogoutRequest(userId, accessToken, apiVersion, appId);

        gamebase.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                // A transport error is forwarded unchanged, and no response is inspected.
                if (error != null) {
                    callback.onFailure(error);
                    return;
                }

                // A response is required once no transport error has been reported.
                ArgumentChecker.checkNotNull(response, "response");
                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request logout failed (" + response.getRawJson() + ")");
                    // The server failure is wrapped in an exception tagged with the "logout" API
                    // name.
                    error = PurchaseExceptions.createAuthException(AUTH_LOGOUT_NAME, "logout", response);
                    callback.onFailure(error);
                    return;
                }

                Logger.d(TAG, "Request logout successful");

                // Success carries no data, so the caller must clear any local session state on its
                // own.
                callback.onSuccess();
            }
        });
    }
}
