/*
 * Runs the OnGame login flows as a process-wide singleton and keeps the current token id and
 * access token in memory, mirrored in encrypted preferences. init must run first to set the
 * configuration and reload the saved tokens. Web login starts an activity and waits for
 * onActivityResult, while the Facebook path exchanges a Facebook token for OnGame tokens. Both
 * paths end in loginWithOnGameAccessToken, which stores the tokens and confirms them by fetching
 * user info. Each network call is an asynchronous Retrofit request, and logout clears the stored
 * tokens only after the server confirms.
 */
package com.pridalio.android.gamebase.auth.ongame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.gamebase.auth.ongame.api.FacebookTokenApi;
import com.pridalio.android.gamebase.auth.ongame.api.LogoutApi;
import com.pridalio.android.gamebase.auth.ongame.api.OnGameApiClient;
import com.pridalio.android.gamebase.auth.ongame.api.UserInfoApi;
import com.pridalio.android.gamebase.auth.ongame.activity.OnGameWebLoginActivity;
import com.pridalio.android.gamebase.auth.ongame.b.OnGameConfiguration;
import com.pridalio.android.gamebase.auth.ongame.d.AuthResultIntent;
import com.pridalio.android.gamebase.auth.ongame.d.LoginIntent;
import com.pridalio.android.gamebase.auth.ongame.vo.APIResponse;
import com.pridalio.android.gamebase.auth.ongame.vo.UserInfo;
import com.pridalio.android.gamebase.auth.ongame.vo.VerifyFBAcessTokenResponse;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.annotation.FieldOrLocalMarker;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnGameLoginManager {
    private static final String TAG = "OnGameLoginManager";
    /**
     * Request code for the web login activity; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_CODE_LOGIN_WEBVIEW = 38500;

    /**
     * In-memory copies of the saved tokens, changed only through init or the save methods so
     * memory and preferences stay in step.
     */
    private String tokenId;
    private String accessToken;

    /**
     * Set by loginWithWeb and consumed once by onActivityResult, which then nulls it; a second web
     * login started before the result arrives replaces the first callback.
     */
    @FieldOrLocalMarker
    private OnGameLoginManager.LoginCallback pendingCallback;

    private OnGameConfiguration config;

    private OnGameLoginManager() {
    }

    /**
     * Holder-class idiom: the instance is created when SingletonHolder is first loaded, which the
     * JVM does once and in a thread-safe way.
     */
    public static OnGameLoginManager getInstance() {
        return OnGameLoginManager.SingletonHolder.INSTANCE;
    }

    /**
     * Passed as the version argument to every API call in this class.
     */
    public static String getApiVersion() {
        return "v3";
    }

    /**
     * Saving null writes null to preferences as well as clearing the field.
     */
    private void clearAccessToken() {
        this.saveAccessToken(null);
    }

    private void clearTokenId() {
        this.saveTokenId(null);
    }

    private void requestUserInfo(final String tokenId, final String accessToken, @NonNull final OnGameLoginManager.LoginCallback callback) {
        // User info is requested with the access token sent as a Bearer authorization value.
        String bearerToken = "Bearer " + accessToken;

        Logger.v(TAG, "requestGetUserInfoAuth()");

        UserInfoApi userInfoApi = OnGameApiClient.getInstance().getRetrofit().create(UserInfoApi.class);
        userInfoApi.getUserInfo(bearerToken, OnGameLoginManager.getApiVersion()).enqueue(new Callback<APIResponse<UserInfo>>() {
            // Network and conversion failures arrive here; the throwable's message and cause are
            // kept.
            public void onFailure(Call<APIResponse<UserInfo>> call, Throwable t) {
                String msg = t.getMessage();
                OnGameException ex = new OnGameException(msg, t);
                callback.onError(ex);
            }

            public void onResponse(Call<APIResponse<UserInfo>> call, Response<APIResponse<UserInfo>> response) {
                // Retrofit returns a null body for non-2xx responses, and that case is reported as
                // an error.
                APIResponse<UserInfo> resp = response.body();
                String msg;

                Logger.d(TAG, "GetUserInfoAuth Response: " + resp);

                if (resp == null) {
                    msg = "API Response is null.";
                    OnGameException ex = new OnGameException(msg);
                    callback.onError(ex);
                } else {
                    UserInfo userInfo = resp.data;

                    // A body with a non-success status counts as an error even on HTTP success; on
                    // success, the token pair passed in is returned with the user info rather than
                    // values taken from the response.
                    if (resp.isSuccess()) {
                        callback.onSuccess(tokenId, accessToken, userInfo);
                    } else {
                        msg = "OnGame GetUserInfoAuth failed.(status: " + resp.status
                                + ", message : " + resp.errorMessage
                                + ", code : " + resp.errorCode + ")";
                        OnGameException ex = new OnGameException(msg);
                        callback.onError(ex);
                    }
                }
            }
        });
    }

    private void saveAccessToken(String accessToken) {
        // The preference write comes before the field update, and the key strings match those init
        // reads.
        this.saveEncryptedPref("ongame_access_token", accessToken);
        this.accessToken = accessToken;
    }

    private void saveTokenId(String tokenId) {
        this.saveEncryptedPref("ongame_token_id", tokenId);
        this.tokenId = tokenId;
    }

    private String loadEncryptedPref(String key) {
        return PreferencesUtil.getEncryptedString(key, null);
    }

    private void saveEncryptedPref(String key, String value) {
        PreferencesUtil.putEncryptedString(key, value);
    }

    /**
     * Must run before logout, which reads the client id from config, so that tokens restored from
     * preferences are visible through the getters.
     */
    public void init(@NonNull Context context, @NonNull OnGameConfiguration config) {
        this.config = config;
        this.tokenId = this.loadEncryptedPref("ongame_token_id");
        this.accessToken = this.loadEncryptedPref("ongame_access_token");
    }

    // Login Activity 에서 값을 돌려받기 위해 호출되어야 하는 메소드입니다.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() - RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", Data: " + data);

        if (requestCode != REQUEST_CODE_LOGIN_WEBVIEW) {
            return;
        }

        // With no pending callback, no web login from this manager is waiting, so the result is
        // dropped.
        if (this.pendingCallback == null) {
            return;
        }

        // A missing result Intent counts as a cancellation.
        if (data == null) {
            this.pendingCallback.onCanceled();
            this.pendingCallback = null;
            return;
        }

        AuthResultIntent ai = new AuthResultIntent(data);

        // Success is not final here: the returned tokens go through loginWithOnGameAccessToken,
        // which saves them and fetches user info before the callback fires.
        if (resultCode == OnGameWebLoginActivity.RESULT_LOGIN_SUCCESS) {
            // 100 : success
            String tokenId = ai.getTokenId();
            String accessToken = ai.getAccessToken();

            // The callback reference is handed over before pendingCallback is nulled below, so the
            // asynchronous user-info result still reaches it.
            this.loginWithOnGameAccessToken(accessToken, tokenId, this.pendingCallback);
        } else if (resultCode == OnGameWebLoginActivity.RESULT_LOGIN_CANCELED) {
            // 101 : cancel
            this.pendingCallback.onCanceled();
        } else {
            // other codes : error
            String msg = "" + ai.getError() + "(" + ai.getErrorDescription() + ")";
            // The error text joins the result's error and description; for example, error "x" with
            // a null description gives "x(null)".
            this.pendingCallback.onError(new OnGameException(msg));
        }

        // Cleared after every handled result, so a later result with the same request code is
        // ignored.
        this.pendingCallback = null;
    }


    public String getAccessToken() {
        return this.accessToken;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public void loginWithWeb(@NonNull Activity activity, OnGameConfiguration config, @NonNull OnGameLoginManager.LoginCallback callback) {
        Logger.d(TAG, "loginWithWeb()");
        // The login page URL is the configured base URL followed by /server/account/login; the
        // remaining values travel to the activity in the Intent.
        String loginUrl = config.getBaseUrl() + "/server/account/login";
        String clientId = config.getClientId();
        String redirectUri = config.getRedirectUrl();
        String type = config.getType();
        String game = config.getGameName();
        String lang = config.getDisplayLanguageCode();
        HashMap<String, Object> queries = config.getLoginWebViewParams();

        LoginIntent i = new LoginIntent(activity, OnGameWebLoginActivity.class);
        i.setLoginUrl(loginUrl);
        i.setClientId(clientId);
        i.setRedirectUri(redirectUri);
        i.setType(type);
        i.setGame(game);
        i.setDisplayLanguage(lang);
        i.setQueries(queries);

        // The callback is stored right after the activity starts; its result can only arrive later
        // through onActivityResult.
        activity.startActivityForResult(i, REQUEST_CODE_LOGIN_WEBVIEW);
        this.pendingCallback = callback;
    }

    public void loginWithOnGameAccessToken(@NonNull String accessToken, @NonNull String tokenId, @NonNull OnGameLoginManager.LoginCallback callback) {
        // token 을 갖고 있을 때
        Logger.d(TAG, "loginWithOngameAccessToken(" + (!TextUtils.isEmpty(accessToken) ? "<hidden>" : "") + ", " + ((tokenId != null) ? tokenId : "") + ")");

        // Both values must be non-empty; otherwise the callback gets an error and nothing is
        // saved.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(tokenId)) {
            // Tokens are persisted before the user-info check, so they stay stored even if that
            // request fails.
            this.saveTokenId(tokenId);
            this.saveAccessToken(accessToken);

            // GetUserInfoAuthentication API 호출
            this.requestUserInfo(tokenId, accessToken, callback);
        } else {
            String msg = "'tokenId' or 'accessToken' is empty.";
            callback.onError(new OnGameException(msg));
        }
    }

    public void loginWithFacebookAccessToken(@NonNull String fbAccessToken, @NonNull String fbAppId,
            @NonNull final OnGameLoginManager.LoginCallback callback) {
        Logger.d(TAG, "loginWithFacebookAccessToken()");

        FacebookTokenApi fbTokenApi = OnGameApiClient.getInstance().getRetrofit().create(FacebookTokenApi.class);
        // The server checks the Facebook token and app id and, on success, returns an OnGame
        // token_id and access_token.
        Call<VerifyFBAcessTokenResponse> verifyFBAcessTokenCall = fbTokenApi.verifyFacebookToken(OnGameLoginManager.getApiVersion(), fbAccessToken, fbAppId);

        verifyFBAcessTokenCall.enqueue(new Callback<VerifyFBAcessTokenResponse>() {
            @Override
            public void onResponse(Call<VerifyFBAcessTokenResponse> call, Response<VerifyFBAcessTokenResponse> response) {
                VerifyFBAcessTokenResponse result = response.body();
                String msg;

                Logger.d(TAG, "Vefify FB Token Response: " + result);

                // A null body covers non-2xx responses.
                if (result == null) {
                    msg = "Facebook Token Validation is failed.";

                    OnGameException ex = new OnGameException(msg);
                    callback.onError(ex);
                } else if (!result.isSuccess()) {
                    msg = "Facebook Token Validation is failed.(status: " + result.status + ", message : " + result.errorMessage + ", code : " + result.errorCode + ")";
                    OnGameException ex = new OnGameException(msg);
                    callback.onError(ex);
                } else {
                    String tokenId = result.token_id;
                    String accessToken = result.access_token;

                    // Both returned tokens must be non-empty to go on; the chained call then saves
                    // them and fetches user info with the same callback.
                    if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(accessToken)) {
                        OnGameLoginManager.this.loginWithOnGameAccessToken(accessToken, tokenId, callback);
                    } else {
                        msg = "Facebook Token Validation is failed. VerifyFBAcessTokenResponse is " + result;
                        OnGameException ex = new OnGameException(msg);
                        callback.onError(ex);
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyFBAcessTokenResponse> call, Throwable t) {
                String msg = t.getMessage();
                OnGameException ex = new OnGameException(msg, t);
                callback.onError(ex);
            }
        });
    }

    public void logout(@NonNull final OnGameLoginManager.LogoutCallback callback) {
        // With no token id there is nothing to log out, so the error is reported synchronously and
        // no request is made.
        if (TextUtils.isEmpty(this.tokenId)) {
            callback.onError(new OnGameException("Invalid token."));
            return;
        }

        Logger.d(TAG, "logout()");

        // The client id comes from the configuration set by init, so init must come before logout.
        final String clientId = this.config.getClientId();
        final String accessToken = this.accessToken;
        final String tokenId = this.tokenId;

        LogoutApi logoutApi = OnGameApiClient.getInstance().getRetrofit().create(LogoutApi.class);
        logoutApi.logout(OnGameLoginManager.getApiVersion(), clientId, tokenId)
                .enqueue(new Callback<APIResponse<Object>>() {
                    @Override
                    public void onFailure(Call<APIResponse<Object>> call, Throwable t) {
                        String msg = t.getMessage();
                        OnGameException ex = new OnGameException(msg, t);
                        callback.onError(ex);
                    }

                    @Override
                    public void onResponse(Call<APIResponse<Object>> call, Response<APIResponse<Object>> response) {
                        APIResponse<Object> logoutResp = response.body();
                        String msg;

                        Logger.d(TAG, "Logout Response: " + logoutResp);

                        if (logoutResp == null) {
                            msg = "OnGame Logout Failed.(LogoutAPI response is null)";
                            OnGameException ex = new OnGameException(msg);
                            callback.onError(ex);

                        } else if (!logoutResp.isSuccess()) {
                            msg = "OnGame Logout failed.(status: " + logoutResp.status
                                    + ", message : " + logoutResp.errorMessage
                                    + ", code : " + logoutResp.errorCode + ")";
                            OnGameException ex = new OnGameException(msg);
                            callback.onError(ex);
                        } else {
                            // Stored tokens are cleared only on a confirmed success; a failure
                            // leaves both in memory and in preferences.
                            OnGameLoginManager.this.clearTokenId();
                            OnGameLoginManager.this.clearAccessToken();
                            callback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Exactly one of these methods is called for each logout request, whether it fails early, over
     * the network, or on the server's answer.
     */
    public interface LogoutCallback {
        void onSuccess();

        void onError(OnGameException exception);
    }

    /**
     * onSuccess carries the token pair that was saved and the user info returned by the server.
     */
    public interface LoginCallback {
        void onCanceled();

        void onSuccess(String tokenId, String accessToken, UserInfo userInfo);

        void onError(OnGameException exception);
    }

    private static class SingletonHolder {
        private static final OnGameLoginManager INSTANCE = new OnGameLoginManager();
    }
}
