package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.ban.BanPopup;
import com.pridalio.android.gamebase.auth.callback.BaseCallback;
import com.pridalio.android.gamebase.auth.callback.TokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.login.AuthLoginManager;
import com.pridalio.android.gamebase.auth.login.LoginApi;
import com.pridalio.android.gamebase.auth.logout.AuthLogoutManager;
import com.pridalio.android.gamebase.auth.logout.LogoutApi;
import com.pridalio.android.gamebase.auth.mapping.AuthMappingManager;
import com.pridalio.android.gamebase.auth.mapping.AuthMappingRequester;
import com.pridalio.android.gamebase.auth.transfer.TransferAccountManager;
import com.pridalio.android.gamebase.auth.transfer.TransferAccountService;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.withdrawal.WithdrawListener;
import com.pridalio.android.gamebase.auth.withdrawal.WithdrawRequester;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Handles the player's authentication: login, logout, account mappings, withdrawal
 * and account transfer.
 */
final class GamebaseAuth extends GamebaseModule {

    private static class SingletonHolder {
        private static final GamebaseAuth INSTANCE = new GamebaseAuth();
    }

    private static final String TAG = "GamebaseAuth";

    private LoginApi loginHandler;
    private AuthMappingManager mappingHandler;
    private LogoutApi logoutHandler;
    private WithdrawListener withdrawHandler;
    private TransferAccountService transferHandler;

    private boolean loginInProgress;
    private Object processOwner;

    private AuthProviderManager authManager;
    private AuthToken authToken;
    private String lastLoggedInProvider;
    private Set<BaseCallback> authListeners = new CopyOnWriteArraySet<BaseCallback>();
    private BanInfo banInfo;

    private BanPopup banPopup = new BanPopup();
    private boolean forceRetryEnabled;

    private GamebaseAuth() {
    }

    /**
     * Returns the instance of this class.
     *
     * @return the instance of this class
     */
    public static GamebaseAuth getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initialize(@NonNull Context context, final boolean useDefaultApi,
                           final boolean enableLoginRetry, final boolean isForceRetryAllowed) {
        LaunchingInfo launchingInfo = LaunchingManager.getInstance().getLaunchingInfo();
        Map<String, Object> oauthProviderInfo = launchingInfo.getIdpInfo();
        LaunchingForceRemoteSettings forceRemoteSettings =
                launchingInfo.getTcgbClient().getForceRemoteSettings();

        // This stays null when the launching info carries no forceRemoteSettings; both the JSON
        // failure and any other failure are only logged, and provider setup goes ahead without
        // them.
        Map<String, Object> forceRemoteSettingsMap = null;
        try {
            forceRemoteSettingsMap = JsonUtil.toMap(forceRemoteSettings.toJsonString());
        } catch (JSONException ex) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, ex.toString());
        } catch (Exception ex) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, ex.toString());
        }

        authManager = new AuthProviderManager();
        authManager.initProviders(context, oauthProviderInfo, forceRemoteSettingsMap, useDefaultApi);

        authToken = new AuthToken();
        // The stored Gamebase token is restored, so a user who logged in earlier counts as logged
        // in right after initialize.
        authToken.setGamebaseToken(loadGamebaseToken());

        lastLoggedInProvider = loadLastLoggedInProvider();

        // Forced retry, which here means showing the ban popup on code 7, is enabled only when
        // both flags are true.
        forceRetryEnabled = enableLoginRetry && isForceRetryAllowed;

        loginInProgress = false;

        GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        String serverVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        loginHandler = new AuthLoginManager(webSocket, serverVersion, appId);
        mappingHandler = new AuthMappingRequester(webSocket, serverVersion, appId);
        logoutHandler = new AuthLogoutManager(webSocket, serverVersion, appId);
        withdrawHandler = new WithdrawRequester(webSocket, serverVersion, appId);
        transferHandler = new TransferAccountManager(webSocket, serverVersion, appId);
    }

    @Override
    public void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        // Launching updates that arrive before initialize has created the provider manager are
        // ignored.
        if (authManager == null) {
            return;
        }
        authManager.onLaunchingInfo(launchingInfo);
    }

    /**
     * Logs in to the provider (IdP) first and then to Gamebase with the obtained credential.
     *
     * @param activity The {@link Activity} used for the provider login
     * @param idpName The authentication provider name
     * @param additionalProviderInfo Additional information passed to the provider login
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     *
     */
    public void loginWithIdP(@NonNull final Activity activity,

                             @NonNull final String idpName,
                             @Nullable Map<String, Object> additionalProviderInfo,
                             @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + idpName + ")");

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);
        // Only one account can be logged in at a time; a new login requires a logout first (error
        // 3201).
        if (isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            return;
        }

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }
        beginProcess(wrappedCallback);
        // The provider login runs first. Its failure ends the process through wrappedCallback
        // without touching the Gamebase token.
        authManager.login(activity, idpName, additionalProviderInfo, new GamebaseDataCallback<AuthCredential>() {
            @Override
            public void onCallback(AuthCredential authCredential, GamebaseException exception) {
                if (exception != null) {
                    Logger.d(TAG, "Login to provider " + idpName + " failed.");
                    wrappedCallback.onCallback(null, exception);
                    return;
                }

                // If the provider has no configuration here, the value passed on is null; the
                // credential login checks for this case, but this path does not.
                AuthProviderConfiguration authProviderConfiguration = authManager.getAuthConfig(idpName);
                loginWithProviderConfig(activity, authProviderConfiguration, authCredential, wrappedCallback);
            }
        });
    }

    /**
     * Logs in to Gamebase with a credential already obtained from an authentication provider (IdP).
     * Fails if a user is already logged in, another process is running,
     * or the provider has no configuration.
     *
     * @param activity The {@link Activity}
     * @param credential The authentication provider information and credentials.
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     */
    public void login(@NonNull final Activity activity,
                       @NonNull final AuthCredential credential,
                       @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final String idpName = credential.getProviderName();
        Logger.d(TAG, "login(" + idpName + ")");

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);
        GamebaseException exception;
        if (isLoggedIn()) {
            exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in.");
        } else if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            exception = GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR);
        } else {
            // The process flag is set before the configuration lookup, so the 3202 error path
            // below also clears it through wrappedCallback.
            beginProcess(wrappedCallback);
            AuthProviderConfiguration authProviderConfiguration = authManager.getAuthConfig(idpName);
            if (authProviderConfiguration != null) {
                loginWithProviderConfig(activity, authProviderConfiguration, credential, wrappedCallback);
                return;
            }
            Logger.d(TAG, "Invalid provider configuration");
            exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, idpName);
        }
        wrappedCallback.onCallback(null, exception);
    }

    public String getProviderUserId(@NonNull String idPName) {
        return authManager == null ? null : authManager.getProviderUserId(idPName);
    }

    /**
     * Maps an additional authentication provider (IdP) to the currently logged in account.
     * The provider login is performed first and its credential is then mapped.
     *
     * @param activity The {@link Activity} used for the provider login
     * @param idpName The authentication provider name (IdP). e.g. Google IdP --> "google"
     * @param isForceMapping Whether the mapping is requested as a forced mapping
     * @param additionalProviderInfo Additional information passed to the provider login
     * @param callback The method to call on completion {@link GamebaseDataCallback}.
     */
    public void addMappingWithIdP(@NonNull final Activity activity,
                                  @NonNull final String idpName,
                                  final boolean isForceMapping,
                                  @Nullable Map<String, Object> additionalProviderInfo,
                                  @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "addMapping(" + idpName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // These checks run after the login test, so a caller that is not logged in gets code 2.
        ArgumentChecker.checkNotEmpty(userId, "userId");
        ArgumentChecker.checkNotEmpty(accessToken, "accessToken");

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginProcess(wrappedCallback);

        authManager.login(activity, idpName, additionalProviderInfo,
                new GamebaseDataCallback<AuthCredential>() {
                    @Override
                    public void onCallback(AuthCredential authCredential, GamebaseException exception) {
                        if (exception != null) {
                            Logger.d(TAG, "Login to provider " + idpName + " failed.");
                            wrappedCallback.onCallback(null, exception);
                            return;
                        }

                        AuthProviderConfiguration authProviderConfiguration = authManager.getAuthConfig(idpName);

                        // Any ban info from an earlier attempt is cleared before the mapping
                        // request is sent.
                        setBanInfo(null);
                        addMappingWithProvider(activity, idpName, userId, accessToken, isForceMapping, null,
                                authProviderConfiguration, authCredential, wrappedCallback);
                    }
                });
    }

    /**
     * Maps an additional authentication provider (IdP) to the currently logged in account
     * with a credential already obtained from that provider.
     *
     * @param activity The {@link Activity}
     * @param isForceMapping Whether the mapping is requested as a forced mapping
     * @param credential The authentication provider information and credentials.
     * @param callback The method to call on completion {@link GamebaseDataCallback}.
     *
     */
    public void addMappingWithCredential(@NonNull final Activity activity, final boolean isForceMapping,
                                         @NonNull final AuthCredential credential,
                                         @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final String idpName = credential.getProviderName();
        Logger.d(TAG, "addMapping with IdP Credential(" + idpName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);

        GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        // This lookup runs before the in-progress check, and its result may be null for an unknown
        // provider.
        AuthProviderConfiguration authProviderConfiguration = authManager.getAuthConfig(idpName);

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginProcess(wrappedCallback);

        setBanInfo(null);
        addMappingWithProvider(activity, idpName, userId, accessToken, isForceMapping, null,
                authProviderConfiguration, credential, wrappedCallback);
    }

    /**
     * Forcibly maps an authentication provider (IdP) to the currently logged in account
     * using a forcing mapping key. The provider login is performed first.
     *
     * @param activity The {@link Activity} used for the provider login
     * @param providerName The authentication provider name. eg. google
     * @param forcingKey The key used for the forced mapping
     * @param additionalProviderInfo Additional information passed to the provider login
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     */
    public void addMappingForciblyWithIdP(@NonNull final Activity activity,
                                   @NonNull final String providerName,
                                   @NonNull final String forcingKey,
                                   @Nullable Map<String, Object> additionalProviderInfo,
                                   @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);
        Logger.d(TAG, "addMappingForcibly with IdP Login(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + true);
        Logger.i(TAG, "forcingMappingKey: " + forcingKey);
        Logger.i(TAG, "additionalProviderInfo: " + additionalProviderInfo);

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginProcess(wrappedCallback);

        authManager.login(activity, providerName, additionalProviderInfo,
                new GamebaseDataCallback<AuthCredential>() {
                    @Override
                    public void onCallback(AuthCredential authCredential, GamebaseException exception) {
                        if (exception != null) {
                            Logger.d(TAG, "Login to provider " + providerName + " failed.");
                            wrappedCallback.onCallback(null, exception);
                            return;
                        }

                        AuthProviderConfiguration authProviderConfiguration = authManager.getAuthConfig(providerName);
                        Logger.i(TAG, "authProviderConfiguration: " + authProviderConfiguration);

                        setBanInfo(null);
                        addMappingWithProvider(activity, providerName, userId, accessToken, true, forcingKey,
                                authProviderConfiguration, authCredential, wrappedCallback);
                    }
                });
    }

    /**
     * Forcibly maps an authentication provider (IdP) to the currently logged in account
     * with a credential already obtained from that provider and a forcing mapping key.
     *
     * @param activity The {@link Activity}
     * @param credential The authentication provider information and credentials.
     * @param forcingKey The key used for the forced mapping
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     */
    public void addMappingForciblyWithCredential(@NonNull final Activity activity,
                                                 @NonNull final AuthCredential credential,
                                                 @NonNull final String forcingKey,
                                                 @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);
        final String idpName = credential.getProviderName();
        Logger.d(TAG, "addMappingForcibly with IdP Credential(" + idpName + ")");
        Logger.i(TAG, "isForceMapping: " + true);
        Logger.i(TAG, "forcingMappingKey: " + forcingKey);

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginProcess(wrappedCallback);

        AuthProviderConfiguration authProviderConfiguration = authManager.getAuthConfig(idpName);
        Logger.i(TAG, "authProviderConfiguration: " + authProviderConfiguration);

        setBanInfo(null);
        addMappingWithProvider(activity, idpName, userId, accessToken, true, forcingKey,
                authProviderConfiguration, credential, wrappedCallback);
    }

    /**
     * Removes the mapping of an authentication provider from the currently logged in account
     * and logs out of that provider on success.
     *
     * @param activity The {@link Activity}
     * @param idpName The name of the provider whose mapping is removed
     * @param callback The method to call on completion {@link GamebaseCallback}
     */
    public void removeMapping(@NonNull final Activity activity,
                               final String idpName,
                               @Nullable final GamebaseCallback callback) {

        Logger.d(TAG, "removeMapping(" + idpName + ")");

        final GamebaseCallback wrappedCallback = wrapCallback(callback);
        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // This local copy hides the field of the same name.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        ArgumentChecker.checkNotEmpty(userId, "userId");
        ArgumentChecker.checkNotEmpty(accessToken, "accessToken");

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginProcess(wrappedCallback);

        mappingHandler.removeMapping(idpName, userId, accessToken,
                new AuthMappingManager.RemoveMappingCallback() {
                    @Override
                    public void onSuccess(AuthToken authToken) {
                        // On success, only the mapping list is copied from the server's token; the
                        // user id and the access token stay the same, and the removed provider's
                        // session is logged out.
                        applyTokenMappings(activity, idpName, authToken);
                        wrappedCallback.onCallback(null);
                    }

                    @Override
                    public void onError(AuthToken authToken, GamebaseException exception) {
                        wrappedCallback.onCallback(exception);
                    }
                });
    }

    /**
     * Clears the auth token, withdraws from all providers and notifies the listeners.
     *
     * @param activity The {@link Activity}
     */
    private void unlinkFromProviders(@NonNull Activity activity) {
        // The token is cleared before the listeners are notified, so they receive an empty token
        // with a null provider.
        clearAuthToken();
        authManager.withdraw(activity);
        notifyAuthListeners(authToken, null);
    }

    /**
     * Clears the auth token, logs out of all providers and notifies the listeners.
     *
     * @param activity The {@link Activity}
     */
    private void logoutFromProviders(@NonNull Activity activity) {
        // This mirrors unlinkFromProviders, but logs out of the providers instead of withdrawing
        // from them.
        clearAuthToken();
        authManager.logout(activity);
        notifyAuthListeners(authToken, null);
    }

    /**
     * Wraps a callback so that the process flag is cleared, any error is logged as a warning, and
     * a null caller callback is tolerated. withdraw and logout also finish through this wrapper;
     * they never call beginProcess(), so their end leaves the flag alone.
     */
    private GamebaseCallback wrapCallback(@Nullable final GamebaseCallback callback) {
        return new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException e) {
                // The process flag is cleared before the caller is notified, the same as in
                // wrapDataCallback, so a follow-up call made from inside the callback is not
                // rejected as still in progress. Only the process that set the flag clears it.
                endProcess(this);
                if (e != null) {
                    Logger.w(TAG, e.toString());
                }
                if (callback != null) {
                    callback.onCallback(e);
                }
            }
        };
    }

    /**
     * This is the data-carrying form of wrapCallback. It is used by every login, mapping and
     * transfer entry point so that each exit path, including the early validation errors, clears
     * the in-progress flag that the same call set.
     */
    private <T> GamebaseDataCallback<T> wrapDataCallback(@Nullable final GamebaseDataCallback<T> callback) {
        return new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T data, GamebaseException e) {
                // endProcess() runs before the caller's callback, so a caller may start a new
                // login or mapping from inside its own callback without getting error 3010. Every
                // path that calls beginProcess() has to finish through one of these wrapped
                // callbacks, or the in-progress flag stays set and every later login fails with
                // 3010. A refusal (3010) or the end of a call that did not set the flag leaves
                // it to the process that holds it.
                endProcess(this);
                if (e != null) {
                    Logger.w(TAG, e.toString());
                }
                if (callback != null) {
                    callback.onCallback(data, e);
                }
            }
        };
    }

    private void loginWithProviderConfig(
            final Activity activity,
            AuthProviderConfiguration providerConfig,
            AuthCredential authCredential,
            final GamebaseDataCallback<AuthToken> callback) {
        final String providerName = providerConfig.getProviderName();

        setBanInfo(null);

        loginHandler.requestLoginWithIdPCredential(providerConfig, authCredential, new LoginApi.IdPLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                saveLoginState(providerName, authToken);
                try {
                    // The extra parameters are stored only when they are present, so an earlier
                    // stored value survives a login without them.
                    if (providerConfig.getExtraParams() != null) {
                        PreferencesUtil.putMap("authExtraParams", providerConfig.getExtraParams());
                    }
                } catch (JSONException ex) {
                    Logger.e(TAG, ex.toString());
                }

                callback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                int code = exception.getCode();
                Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + code);

                // Codes 110 and 101 are passed straight to the caller. The token, the provider
                // session and the ban info are kept, and no ban popup is shown. Every other
                // failure clears the local token and logs out of the provider.
                if (code == GamebaseError.SOCKET_ERROR ||
                        code == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                    callback.onCallback(authToken, exception);
                    return;
                }

                clearAuthToken();
                authManager.logoutProvider(activity, providerName);

                // Code 7 is the only failure that records ban info, taken from the failed token.
                // When forced retry is enabled, the caller's callback is held until the ban popup
                // closes, and it then receives a null token.
                if (exception.getCode() == GamebaseError.BANNED_MEMBER) {
                    setBanInfo(authToken);

                    if (forceRetryEnabled) {
                        showBanPopup(activity, exception, callback);
                        return;
                    }
                }

                callback.onCallback(authToken, exception);
            }
        });
    }

    /**
     * The mapping list in the current token is replaced with the server's list, and then the
     * removed provider's session is logged out.
     */
    private void applyTokenMappings(@NonNull Activity activity, @NonNull String removedIdP, @NonNull AuthToken authToken) {
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
        authManager.logoutProvider(activity, removedIdP);
    }

    /**
     * Logs in again with the last logged in provider and the stored access token.
     * Fails if another process is running, no provider was stored, the provider is RedbeanCC
     * or no access token is stored.
     *
     * @param activity The {@link Activity} to perform authentication with.
     * @param callback The results of the operation.
     */
    public void loginForLastLoggedIn(
            @NonNull final Activity activity,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);

        if (isInProgress()) {
            Logger.e(TAG, "Previous authentication process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        // The process flag is set before the validation checks below, so each of their early
        // returns clears it again through wrappedCallback.
        beginProcess(wrappedCallback);

        final String providerName = getLastLoggedInProvider();
        String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "providerName: " + providerName);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        if (TextUtils.isEmpty(providerName)) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP));
            return;
        }

        // The provider name is compared without regard to case; this provider cannot resume a
        // session and has to log in again.
        if (providerName.equalsIgnoreCase("redbean_cc")) {
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER,
                    "China market does not support the loginForLastLoggedIn. Please try to login with RedbeanCC."));
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO));
            return;
        }
        setBanInfo(null);

        // The extra parameters saved by the last provider login are sent again. A parse failure is
        // only logged, and null is sent instead.
        Map<String, Object> extraParams = null;
        try {
            extraParams = PreferencesUtil.getMap("authExtraParams");
        } catch (JSONException ex) {
            Logger.d(TAG, ex.toString());
        }

        loginHandler.requestTokenLogin(providerName, accessToken, extraParams, new LoginApi.TokenLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                saveLoginState(providerName, authToken);
                wrappedCallback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception,
                                  boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                handleLastLoginFailure(activity, providerName, authToken, exception,
                        shouldClearAuthToken, shouldResetLastLoggedInProvider, wrappedCallback);
            }
        });
    }

    private void handleLastLoginFailure(final Activity activity,
                                        final String providerName,
                                        final AuthToken authToken,
                                        final GamebaseException exception,
                                        boolean shouldClearAuthToken,
                                        boolean shouldResetLastLoggedInProvider,
                                        @NonNull GamebaseDataCallback<AuthToken> callback) {

        int code = exception.getCode();
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + code);

        // Codes 110 and 101 leave the stored token and the last provider untouched, so a later
        // loginForLastLoggedIn can try again with the same access token.
        if (code == GamebaseError.SOCKET_ERROR ||
                code == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
            callback.onCallback(authToken, exception);
            return;
        }

        Logger.d(TAG, "shouldClearAuthToken: " + shouldClearAuthToken);
        // The login service decides whether the local token and the stored provider name are
        // discarded. When neither flag is set, the stored access token survives this failure,
        // although the provider session is still logged out below.
        if (shouldClearAuthToken) {
            Logger.d(TAG, "Reset AuthToken to null.");
            clearAuthToken();
        }

        Logger.d(TAG, "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
        if (shouldResetLastLoggedInProvider) {
            Logger.d(TAG, "Reset last logged in provider to null.");
            setLastLoggedInProvider(null);
        }

        Logger.d(TAG, "Try to logout (" + providerName + ")");
        authManager.logoutProvider(activity, providerName);

        // Ban handling here is the same as in loginWithProviderConfig: the ban info is recorded
        // first, because showBanPopup reads it back through getBanInfo().
        if (code == GamebaseError.BANNED_MEMBER) {
            setBanInfo(authToken);
            if (forceRetryEnabled) {
                showBanPopup(activity, exception, callback);
                return;
            }
        }
        callback.onCallback(authToken, exception);
    }

    private void addMappingWithProvider(@NonNull final Activity activity,
                                        @NonNull final String providerName,
                                        @NonNull final String userId,
                                        @NonNull final String accessToken,
                                        final boolean isForceMapping,
                                        @Nullable final String forcingKey,
                                        @NonNull final AuthProviderConfiguration authProviderConfiguration,
                                        @NonNull final AuthCredential authCredential,
                                        @NonNull final GamebaseDataCallback<AuthToken> callback) {
        AuthMappingManager.MappingCallback mappingCallback =
                new AuthMappingManager.MappingCallback() {
                    @Override
                    public void onSuccess(AuthToken authToken) {
                        saveGuestLogin(providerName, authToken);
                        callback.onCallback(authToken, null);
                    }

                    @Override
                    public void onError(AuthToken authToken, GamebaseException exception) {
                        int code = exception.getCode();
                        Logger.d(TAG, "on AddMappingWithIdPCredential, exception.code=" + code);

                        // Codes 110 and 101 keep the provider session signed in. Any other mapping
                        // error logs out of the provider that was just signed in for this mapping,
                        // so no half-mapped session is left behind.
                        if (code == GamebaseError.SOCKET_ERROR ||
                                code == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                            callback.onCallback(authToken, exception);
                            return;
                        }
                        authManager.logoutProvider(activity, providerName);
                        callback.onCallback(authToken, exception);
                    }
                };
        // A forced mapping with a null or empty forcingKey falls back to a normal addMapping
        // request. It does not send a forced request without a key.
        if (isForceMapping) {
            if (forcingKey != null && !forcingKey.isEmpty()) {
                mappingHandler.addMappingForcibly(userId, accessToken, forcingKey,
                        authProviderConfiguration, authCredential, mappingCallback);
                return;
            }
        }
        mappingHandler.addMapping(userId, accessToken, authProviderConfiguration, authCredential, mappingCallback);
    }

    private void saveGuestLogin(@NonNull String providerName, @NonNull AuthToken authToken) {
        // Only when the current account is a guest account does a successful mapping replace the
        // whole token and make the new provider the last logged-in one. For other accounts, only
        // the mapping list in the existing token is updated. The comparison ignores case.
        String lastLoggedInProviderName = lastLoggedInProvider;
        if (!TextUtils.isEmpty(lastLoggedInProviderName) &&
                lastLoggedInProviderName.equalsIgnoreCase("guest")) {
            setLastLoggedInProvider(providerName);

            setAuthToken(authToken);
        }

        // This runs in both cases. When the guest branch above has already replaced the token, it
        // copies the same mapping list onto it a second time.
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * The last provider is saved before the token, so the listeners notified at the end see both
     * values already updated.
     */
    private void saveLoginState(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName);

        setAuthToken(authToken);

        notifyAuthListeners(authToken, providerName);
    }

    private void saveProviderLogin(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);
        notifyAuthListeners(authToken, providerName);
    }

    /**
     * Withdraws the currently logged in account. On success the auth token is cleared
     * and all providers are withdrawn.
     *
     * @param activity The {@link Activity}
     * @param callback The results of the operation.
     */
    public void withdraw(@NonNull final Activity activity,
                          @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");
        final GamebaseCallback wrappedCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String uid = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + uid);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        ArgumentChecker.checkNotEmpty(uid, "userId");
        ArgumentChecker.checkNotEmpty(accessToken, "accessToken");

        // withdraw never calls beginProcess(), so the wrapped callback leaves the flag alone.
        // Local state is cleared only when the server reports success.
        withdrawHandler.requestWithdraw(uid, accessToken,
                new WithdrawListener.WithdrawCallback() {
                    @Override
                    public void onSuccess() {
                        unlinkFromProviders(activity);
                        wrappedCallback.onCallback(null);
                    }

                    @Override
                    public void onFailure(GamebaseException exception) {
                        wrappedCallback.onCallback(exception);
                    }
                });
    }

    /**
     * Logs out the currently logged in user. The local logout is done
     * even when the server request fails.
     *
     * @param activity The {@link Activity}
     * @param callback The results of the operation.
     */
    public void logout(@NonNull final Activity activity,
                        @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "logout()");
        final GamebaseCallback wrappedCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String uid = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(TAG, "userId: " + uid);
        Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        ArgumentChecker.checkNotEmpty(uid, "userId");
        ArgumentChecker.checkNotEmpty(accessToken, "accessToken");

        logoutHandler.logout(uid, accessToken, new LogoutApi.LogoutCallback() {
            @Override
            public void onSuccess() {
                logoutFromProviders(activity);
                wrappedCallback.onCallback(null);
            }

            // A failed server logout is still treated as success: the local state is cleared and
            // null is returned to the caller.
            @Override
            public void onFailure(GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                logoutFromProviders(activity);
                wrappedCallback.onCallback(null);
            }
        });
    }

    /**
     * Requests the transfer account information for the logged in user.
     *
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     */
    public void requestTransferAccount(
            @NonNull final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedCallback = wrapDataCallback(callback);
        Logger.d(TAG, "askTransferAccount()");

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        String uid = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferHandler.issueTransferAccount(uid, accessToken, new TransferAccountService.IssueTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                wrappedCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                wrappedCallback.onCallback(transferAccountInfo, exception);
            }
        });
    }

    /**
     * Asks for the transfer account information of the logged in user.
     *
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     */
    public void askTransferAccount(
            @NonNull final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedCallback = wrapDataCallback(callback);
        Logger.d(TAG, "askTransferAccount()");

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN));
            return;
        }

        String uid = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferHandler.askTransferAccount(uid, accessToken, new TransferAccountService.AskTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                wrappedCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                wrappedCallback.onCallback(transferAccountInfo, exception);
            }
        });
    }

    /**
     * Renews the transfer account.
     *
     * @param transferConfiguration The parameters for this transaction. Please see {@link TransferAccountRenewConfiguration} for details.
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     */
    public void renewTransferAccount(
            @NonNull final TransferAccountRenewConfiguration transferConfiguration,
            @NonNull final GamebaseDataCallback<TransferAccountInfo> callback) {

        // No login check is made here, unlike the other transfer calls. When nobody is logged in,
        // the user id and the access token may be empty.
        String uid = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        Logger.d(TAG, "renewTransferAccount()");

        final GamebaseDataCallback<TransferAccountInfo> wrappedCallback = wrapDataCallback(callback);
        transferHandler.renewTransferAccount(uid, accessToken, transferConfiguration,
                new TransferAccountService.RenewTransferCallback() {
                    @Override
                    public void onSuccess(TransferAccountInfo transferAccountInfo) {
                        wrappedCallback.onCallback(transferAccountInfo, null);
                    }

                    @Override
                    public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                        Logger.d(TAG, exception.toString());
                        wrappedCallback.onCallback(transferAccountInfo, exception);
                    }
                });
    }

    /**
     * Transfers an account with a transfer code and password, logging in through the guest provider.
     * Fails if a user is logged in with a provider other than guest.
     *
     * @param transferCode The transfer code
     * @param password The transfer password
     * @param callback The method to call on completion {@link GamebaseDataCallback}
     */
    public void transferAccountWithIdPLogin(
            @NonNull final String transferCode,
            @NonNull final String password,
            @NonNull final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "transferAccountWithIdPLogin()");

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapDataCallback(callback);

        // A guest session may be replaced by a transferred account; any other logged-in provider
        // is rejected with code 9.
        if (isLoggedIn() && !getLastLoggedInProvider().equalsIgnoreCase("guest")) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseAuth",
                    GamebaseError.NOT_GUEST_OR_HAS_OTHERS,
                    getLastLoggedInProvider());
            Logger.w(TAG, exception.getMessage());
            wrappedCallback.onCallback(null, exception);
            return;
        }

        final AuthProviderConfiguration authProviderConfiguration =
                authManager.getAuthConfig("guest");

        // This access token is only logged and is not sent with the transfer request.
        String accessToken = isLoggedIn() ? getAuthToken().getAccessToken() : null;
        Logger.i(TAG, "access token: " + (TextUtils.isEmpty(accessToken) ? "(empty)" : "(hidden)"));

        String guestIdPAccessToken = AuthProviderManager.getGuestAccessToken();
        Logger.i(TAG, "Guest IdP access token: " + (TextUtils.isEmpty(guestIdPAccessToken) ? "(empty)" : "(hidden)"));
        final AuthCredential guestCredential = new AuthCredential(
                "guest", guestIdPAccessToken, null);

        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO,
                    "guest"));
            return;
        }

        transferHandler.requestTransferAccountWithIdpLogin(
                transferCode, password, authProviderConfiguration, guestCredential, new TransferAccountService.IdpLoginTransferCallback() {
                    @Override
                    public void onSuccess(AuthToken authToken) {
                        saveProviderLogin("guest", authToken);
                        wrappedCallback.onCallback(authToken, null);
                    }

                    @Override
                    public void onFailure(AuthToken authToken, GamebaseException exception) {
                        // On code 101, the web socket is disconnected before the caller is told
                        // about the failure.
                        if (exception.getCode() == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                            GamebaseWebSocket.getInstance().disconnect();
                        }
                        Logger.d(TAG, exception.toString());
                        wrappedCallback.onCallback(authToken, exception);
                    }
                });
    }

    /**
     * Adds an auth listener.
     *
     * @param listener The listener to add
     */
    public void addAuthListener(BaseCallback listener) {
        authListeners.add(listener);
    }

    /**
     * Removes an auth listener.
     *
     * @param listener The listener to remove
     */
    public void removeAuthListener(BaseCallback listener) {
        authListeners.remove(listener);
    }

    /**
     * Removes all auth listeners.
     */
    public void clearAuthListeners() {
        authListeners.clear();
    }

    private void notifyAuthListeners(@NonNull AuthToken authToken, @Nullable String providerName) {
        // The listener set is copy-on-write, so listeners may add or remove themselves during
        // notification without a ConcurrentModificationException. Only TokenCallback listeners
        // receive results.
        for (BaseCallback listener : authListeners) {
            if (listener instanceof TokenCallback) {
                ((TokenCallback) listener).onResult(authToken, providerName);
            }
        }
    }

    /**
     * Returns whether current authToken contains a userId.
     *
     * @return True, if this authToken contains a valid userId.
     */
    public boolean isLoggedIn() {
        // "Logged in" means the token holds a non-empty user id; the access token is not checked.
        return !TextUtils.isEmpty(getAuthToken().getUserId());
    }

    public List<String> getAuthMappingInfoKeyList() {
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    public String getUserId() {
        return getAuthToken().getUserId();
    }

    public @Nullable String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    /**
     * Returns the ban information.
     *
     * @return The ban information
     */
    public BanInfo getBanInfo() {
        Logger.d(TAG, "getBanInfo()");
        if (banInfo == null) {
            Logger.w(TAG, "mBanInfo == null");
        } else {
            Logger.v(TAG, "BanInfo : " + banInfo.toString());
        }
        return banInfo;
    }

    /**
     * Sets whether an authentication process is in progress.
     *
     * @param loginInProgress True, if a process is in progress
     */
    private synchronized void setLoginInProgress(boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

    private synchronized void beginProcess(Object owner) {
        processOwner = owner;
        setLoginInProgress(true);
    }

    private synchronized void endProcess(Object owner) {
        if (processOwner == owner) {
            processOwner = null;
            setLoginInProgress(false);
        }
    }

    private synchronized boolean isInProgress() {
        return loginInProgress;
    }


    /**
     * Returns the current auth token, creating an empty one if none is set.
     *
     * @return The current auth token.
     */
    private @NonNull AuthToken getAuthToken() {
        // The token is created lazily, so callers can read fields from it before initialize has
        // run.
        if (authToken == null) {
            authToken = new AuthToken();
        }
        return authToken;
    }

    /**
     * A null value is replaced with an empty AuthToken, so getAuthToken() never hands out null
     * after this call. The token is written to preferences every time, which means clearing it
     * persists an empty token rather than removing the stored entry.
     */
    private void setAuthToken(@Nullable AuthToken authToken) {
        this.authToken = authToken == null ? new AuthToken() : authToken;
        saveGamebaseToken(this.authToken.getGamebaseToken());
    }

    /**
     * Resets the auth token to an empty one.
     */
    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");

        setAuthToken(null);
    }

    /**
     * Both the provider manager and the ban popup receive every activity result; each one handles
     * only the results that concern it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authManager != null) {
            authManager.handleActivityResult(requestCode, resultCode, data);
        }

        if (banPopup != null) {
            banPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the ban popup for the current ban info and delays the caller's callback until the
     * popup closes. The callback then receives a null token together with the original exception.
     */
    private void showBanPopup(final @NonNull Activity activity,
                              final @Nullable GamebaseException exception,
                              final @Nullable GamebaseDataCallback<AuthToken> callback) {
        banPopup.showBanPopup(activity, getBanInfo(), new BanPopup.PopupCloseListener() {
            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
            }
        });
    }

    /**
     * Gets an authentication provider's user profile.
     *
     * @param providerName The name of the authentication provider
     * @return The user profile of the authentication provider
     */
    public AuthProviderProfile getProviderProfile(@NonNull String providerName) {
        return authManager == null ? null : authManager.getProviderProfile(providerName);
    }

    /**
     * This returns the provider access token, while getProviderUserId above returns the provider
     * user id.
     */
    public String getProviderAccessToken(@NonNull final String providerName) {
        return authManager == null ? null : authManager.getProviderAccessToken(providerName);
    }

    /**
     * Returns the name of the authentication provider with which the user last logged in.
     *
     * @return The name of the authentication provider
     */
    public String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }

    private static @NonNull AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");

        String json = PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i(TAG, "Gamebase token from preference: " + (TextUtils.isEmpty(json) ? "(empty)" : "(hidden)"));
        // When nothing is stored, this returns an empty token, so isLoggedIn() reports false until
        // a login succeeds.
        return !TextUtils.isEmpty(json) ? ValueObject.fromJson(json, AuthGamebaseToken.class) : new AuthGamebaseToken();
    }

    private static void saveGamebaseToken(AuthGamebaseToken authGamebaseToken) {
        Logger.d(TAG, "saveGamebaseToken()");
        PreferencesUtil.putString("auth_gamebase_token", authGamebaseToken.toJsonString());
    }

    /**
     * The name is written to preferences as well as to the field, so it survives a restart.
     * Passing null resets the stored provider.
     */
    private void setLastLoggedInProvider(String idpName) {
        Logger.d(TAG, "setLastLoggedInProvider()");
        PreferencesUtil.putString("auth_last_logged_in_provider", idpName);
        this.lastLoggedInProvider = idpName;
    }

    private static String loadLastLoggedInProvider() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");
        return PreferencesUtil.getString("auth_last_logged_in_provider", null);
    }

    /**
     * Passing null clears the ban info; every login and mapping attempt does this before it
     * starts, so stale ban data is not shown. A token without ban info still produces a non-null
     * BanInfo, so the popup always has an object to show. CS details are filled in only when
     * launching info is available.
     */
    private void setBanInfo(AuthToken authToken) {
        Logger.d(TAG, "setBanInfo(" + (authToken == null ? "null" : authToken.toString()) + ")");

        if (authToken == null) {
            this.banInfo = null;
        } else {
            this.banInfo = authToken.getBanInfo();
            if (this.banInfo == null) {
                Logger.w(TAG, "BanInfo is null");
                this.banInfo = new BanInfo();
            }
            LaunchingInfo launchingInfo = LaunchingManager.getInstance().getLaunchingInfo();
            if (launchingInfo != null) {
                this.banInfo.csInfo = launchingInfo.getCsInfo();
                this.banInfo.csUrl = launchingInfo.getCsUrl();
            }
        }
    }
}
