/*
 * Signs a user in through the Facebook SDK and turns the result into a credential and a profile
 * for the caller. initialize must run first: it sets the SDK's app ID, reads the default
 * permissions and creates the callback manager whose registered listener receives login outcomes.
 * authorize stores a one-shot callback and either refreshes an existing SDK token or starts the
 * SDK login dialog. The host forwards activity results to handleActivityResult, which passes them
 * to that manager. Success, cancel and error each notify the stored callback once and then clear
 * it, and a successful token first triggers a profile request.
 */
package com.pridalio.android.gamebase.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.annotation.FieldOrLocalMarker;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthProvider implements AuthProvider {

    /**
     * Created in initialize, and handleActivityResult uses it without a null check, so initialize
     * has to come first.
     */
    private CallbackManager callbackManager;

    @FieldOrLocalMarker
    private AuthCallback loginCallback;

    // Set by additionalInfo
    private List<String> permissions;

    // Initialized by initialize method
    private String providerName;

    /**
     * Rebuilt on each successful profile request and cleared on logout or withdraw.
     */
    private AuthCredential credential;

    private FacebookProfile profile;

    /**
     * With an existing SDK token, a refresh is tried first so an already authorized user skips the
     * login dialog, and only a failed refresh falls back to the dialog. Without a token the dialog
     * opens at once, and its result returns through the callback manager.
     */
    private void loginWithPermissions(final Activity activity, final List<String> permissions) {
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    Logger.d("AuthFacebook", "OnTokenRefreshed(" + accessToken + ")");
                    handleAccessToken(accessToken);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    Logger.d("AuthFacebook", "OnTokenRefreshFailed: " + exception.getMessage());
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                }
            });
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    /**
     * Reached both after a refresh and after a dialog login, so the two paths share the same
     * profile fetch and success handling.
     */
    private void handleAccessToken(final AccessToken token) {
        ArgumentChecker.checkNotNull(token, "accessToken");

        Logger.d("AuthFacebook", "Facebook login success.");

        final String tokenString = token.getToken();
        final String userId = token.getUserId();
        Logger.i("AuthFacebook", "Facebook token: " + (tokenString != null ? "<hidden>" : "null"));
        Logger.i("AuthFacebook", "Facebook userId: " + userId);

        requestProfile(token, new ProfileCallback() {
            @Override
            public void onCompleted(GraphResponse response, FacebookException exception) {
                if (exception == null) {
                    Logger.d("AuthFacebook", "Request profile successful");
                    JSONObject responseJson = response.getJSONObject();

                    // The credential is built from the token even when the profile JSON is missing
                    // or fails to parse. In those cases the profile field keeps its earlier value,
                    // which is null before any login and after logout or withdraw.
                    credential = new AuthCredential(providerName, tokenString, null);
                    if (responseJson != null) {
                        try {
                            profile = new FacebookProfile(responseJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (loginCallback != null) {
                        loginCallback.onSuccess(credential, profile);
                        loginCallback = null;
                    }
                } else {
                    // A profile request error is reported as a login failure even though a token
                    // was obtained.
                    Logger.d("AuthFacebook", "Request profile error: " + exception);

                    onLoginError(exception);
                }
            }
        });
    }

    private interface ProfileCallback {
        void onCompleted(GraphResponse response, FacebookException exception);
    }

    /**
     * Asks the Graph API for the current user's id, name, email, gender and birthday. The callback
     * receives the response's exception, or null when the response carries no error.
     */
    private void requestProfile(final AccessToken token, @Nullable final ProfileCallback callback) {
        Logger.d("AuthFacebook", "Request profile.");

        GraphRequest request = GraphRequest.newMeRequest(token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Logger.v("AuthFacebook", "Request profile completed(" + response + ")");

                        Throwable throwable = null;

                        FacebookRequestError requestError = response.getError();
                        if (requestError != null) {
                            throwable = requestError.getException();
                        }

                        if (null != callback) {
                            callback.onCompleted(response, (FacebookException) throwable);
                        }
                    }
                });

        Bundle params = new Bundle();
        params.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * The success, cancel and error outcomes route into the same handlers that clear
     * loginCallback.
     */
    private void registerCallback(CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        handleLoginResult(result);
                    }

                    @Override
                    public void onCancel() {
                        onLoginCanceled();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        onLoginError(error);
                    }

                    private void handleLoginResult(LoginResult result) {
                        final AccessToken accessToken = result.getAccessToken();
                        FacebookAuthProvider.this.handleAccessToken(accessToken);
                    }
                });
    }

    /**
     * Wraps the SDK exception as an external-library auth error, so callers see one error type.
     */
    private void onLoginError(FacebookException e) {
        Logger.e("AuthFacebook", "Facebook login error.", e);

        if (loginCallback != null) {
            loginCallback.onFailure(GamebaseError.newError(
                    "com.pridalio.android.gamebase.auth.facebook.AuthFacebook", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, e
            ));

            loginCallback = null;
        }
    }

    /**
     * Chooses the permission list. A null map gives the three defaults; otherwise a List under
     * "facebook_permission" replaces the current list. Any other value leaves the current list in
     * place, falling back to the defaults only if it is null. So when authorize's combined params
     * lack the key, the list read in initialize is kept.
     */
    private void setPermissions(@Nullable Map<String, Object> paramsMap) {
        if (paramsMap == null) {
            permissions = Arrays.asList("public_profile", "email", "user_friends");
            return;
        }

        Object value = paramsMap.get("facebook_permission");
        if (value instanceof List) {
            permissions = (List<String>) value;
        }

        if (permissions == null) {
            permissions = Arrays.asList("public_profile", "email", "user_friends");
        }
    }

    private void onLoginCanceled() {
        Logger.d("AuthFacebook", "Facebook login canceled.");

        if (loginCallback != null) {
            loginCallback.onCancel();
            loginCallback = null;
        }
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    /**
     * Results that arrive with no pending login are dropped, so the SDK only sees results while an
     * authorize call is waiting.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("AuthFacebook", "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString()) + ")");

        if (loginCallback == null) {
            Logger.d("AuthFacebook", "login callback is null. do not proceed further sign-in process.");
            return;
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the SDK session and the cached credential and profile, then reports success at once.
     */
    @Override
    public void logout(@NonNull Activity activity, AuthProvider.LogoutCallback callback) {
        LoginManager.getInstance().logOut();

        credential = null;
        profile = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Does the same local work as logout, and no withdrawal request is sent from here.
     */
    @Override
    public void withdraw(@NonNull Activity activity, AuthProvider.WithdrawCallback callback) {
        LoginManager.getInstance().logOut();

        credential = null;
        profile = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void authorize(final Activity activity, @NonNull AuthProviderConfiguration configuration, @Nullable AuthCallback callback) {
        Logger.d("AuthFacebook", "Facebook login.");
        Logger.d("AuthFacebook", "additionalInfo:" + configuration.toString());

        ArgumentChecker.checkNotNull(activity, "activity");

        setPermissions(configuration.getCombinedParams());
        // Overwrites any earlier pending callback without notifying it.
        loginCallback = callback;
        loginWithPermissions(activity, permissions);
    }

    @Override
    public void initialize(Context context, AuthProviderConfiguration configuration) {
        ArgumentChecker.checkNotNull(context, "applicationContext");
        ArgumentChecker.checkNotNull(configuration, "configuration");

        String sdkVersion = FacebookSdk.getSdkVersion();
        Logger.d("AuthFacebook", "Auth Facebook Adapter Version: " + FacebookAdapterVersion.ADAPTER_VERSION);
        Logger.d("AuthFacebook", "Facebook SDK Version: " + sdkVersion);

        providerName = configuration.getProviderName();
        // Reset so that setPermissions starts from nothing instead of keeping a list from an
        // earlier initialize.
        permissions = null;

        FacebookSdk.setIsDebugEnabled(configuration.isDebugMode());

        final String clientId = configuration.getClientId();
        setPermissions(configuration.getAdditionalLaunchingInfo());

        Logger.i("AuthFacebook", "providerName: " + providerName);
        Logger.i("AuthFacebook", "clientId: " + clientId);
        Logger.i("AuthFacebook", "permission: " + permissions);

        // Checked only after the logging above, so a missing client ID is logged as null before
        // the check.
        ArgumentChecker.checkNotNull(clientId, "clientId");

        FacebookSdk.setApplicationId(clientId);
        FacebookSdk.sdkInitialize(context);

        callbackManager = CallbackManager.Factory.create();
        registerCallback(callbackManager);
    }

    /**
     * Reads the SDK's current token, so it can return an ID even when this provider's credential
     * was never built or has been cleared. It returns null when the SDK holds no token.
     */
    @Override
    public String getUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        } else {
            return accessToken.getUserId();
        }
    }

    @Override
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        } else {
            return accessToken.getToken();
        }
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }
}
