// Stand-in for the Facebook SDK's AccessToken (the SDK can't be had here): the signed-in test account's token, kept for the process.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Unlike the real SDK, which also caches the token on the device and broadcasts the change,
     * this only holds it in a static field for the process.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Succeeds on the main thread while the current token still belongs to the configured test account. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        // Unlike the real SDK, no network request is made; a failed refresh here also sets the
        // current token to null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = current;
                if (token != null && token.isTestAccount()) {
                    current = new AccessToken(FacebookSdk.testToken, FacebookSdk.testUserId);
                    callback.OnTokenRefreshed(current);
                } else {
                    current = null;
                    callback.OnTokenRefreshFailed(new FacebookException("The access token could not be refreshed"));
                }
            }
        });
    }

    boolean isTestAccount() {
        return FacebookSdk.testUserId != null && FacebookSdk.testUserId.equals(userId)
                && (FacebookSdk.testToken == null ? token == null : FacebookSdk.testToken.equals(token));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
