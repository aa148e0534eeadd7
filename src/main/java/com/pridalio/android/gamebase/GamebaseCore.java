package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthBanInfo;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.c.ErrorCallback;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

final class GamebaseCore {

    private static final String TAG = "GamebaseCore";

    /**
     * This annotation is retained at runtime but only marks methods. Each guarded method performs
     * its own isInitialized() check, and the default message matches the log text those checks
     * use.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({
            ElementType.CONSTRUCTOR,
            ElementType.METHOD
    })
    private @interface RequiresInit {
        String message() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /** The shared Executor that allows this object to schedule commands to run after a certain delay, or to execute periodically. */
    private ScheduledExecutorService executor;

    /** A Application object for Gamebase */
    private Context applicationContext;

    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * The pool size is one more than the processor count, for example 8 processors give 9 threads.
     */
    private static final int threadPoolSize = processorCount + 1;

    private boolean initialized = false;

    @NonNull
    private final SdkEnabledManager debugModeManager;

    @NonNull
    private final LogPolicyManager logPolicyManager;

    @NonNull
    private final ObserverManager observerManager;

    @Nullable
    private LaunchingManager launchingManager;

    @Nullable
    private GamebaseAuth authManager;

    @Nullable
    private GamebasePushManager pushManager;

    @Nullable
    private GamebasePurchaseManager purchaseManager;

    @Nullable
    private AnalyticsController analyticsManager;

    @Nullable
    private Heartbeat heartbeat;

    @Nullable
    private ContactController contactController;

    @Nullable
    private GamebaseWebSocket webSocket;

    /**
     * The holder class creates the singleton on the first getInstance() call, and JVM class
     * initialization guarantees that happens exactly once.
     */
    private static class SingletonHolder {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    public static GamebaseCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GamebaseCore() {
        debugModeManager = new SdkEnabledManager();
        logPolicyManager = new LogPolicyManager();
        // The observer manager is a shared instance and is non-null from construction onward,
        // unlike the managers that createManagers() assigns later.
        observerManager = ObserverManager.getInstance();

        // This wires the debug-mode manager to notify the log policy manager when the debug
        // flag changes. Both are created in the constructor, so the link exists before activeApp
        // or initialize run.
        debugModeManager.addListener(logPolicyManager);
    }

    /**
     *  Initializes the Gamebase modules in a fixed order.
     *
     * @param activity Activity to handle Life Cycle events
     * @param configuration Gamebase configuration information
     */
    private void initializeModules(@NonNull final Activity activity, @NonNull final GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");

        /** Priority 1. Authentication */
        authManager.initialize(applicationContext, launchingManager.isSandbox(), configuration.getUIPopupConfiguration().enablePopup, configuration.getUIPopupConfiguration().enableBanPopup);

        /** Priority 2. Purchasing */
        purchaseManager.init(activity);

        /** Priority 3. Push */
        pushManager.initializePushProvider(configuration);

        /** Priority 4. Analytics */
        analyticsManager.initialize(configuration);

        /** Heartbeat */
        heartbeat.initialize(webSocket, getExecutor(), observerManager);

        /** Contact(Notice) */
        contactController.initialize();

        // The auth and purchase listener lists are cleared before the listeners below are added.
        // Repeated initialize calls therefore do not stack duplicate listeners, so this call has
        // to stay ahead of the addAuthListener and addListener calls.
        clearModuleListeners();

        /**
         * Adding listener settings for indirect notification of specific events in a Business Logic View
         */
        authManager.addAuthListener(analyticsManager);
        authManager.addAuthListener(heartbeat);
        purchaseManager.addListener(analyticsManager);
    }

    private void createManagers() {
        launchingManager = LaunchingManager.getInstance();
        // The web socket instance is assigned before the AnalyticsController is built on the next
        // lines, because that controller takes webSocket in its constructor.
        webSocket = GamebaseWebSocket.getInstance();
        authManager = GamebaseAuth.getInstance();
        pushManager = GamebasePushManager.getInstance();
        purchaseManager = GamebasePurchaseManager.getInstance();
        // AnalyticsController and ContactController are created fresh on every call, while the
        // other managers come from shared getInstance() holders.
        analyticsManager = new AnalyticsController(webSocket);
        heartbeat = Heartbeat.getInstance();
        contactController = new ContactController();
    }

    private void clearModuleListeners() {
        /** Priority 1. Authentication */
        authManager.clearAuthListeners();

        /** Priority 2. Purchasing */
        purchaseManager.clearListeners();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The auth and launching managers stay null until initialize() has run createManagers().
        // Results that arrive earlier are skipped for them but still reach WebViewLauncher.
        if (authManager != null) {
            authManager.onActivityResult(requestCode, resultCode, data);
        }
        if (launchingManager != null) {
            launchingManager.onActivityResult(requestCode, resultCode, data);
        }
        // The web view launcher receives every activity result regardless of initialization state.
        WebViewLauncher.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initializes all modules within Gamebase with the Gamebase's setting data.
     * You must call 'activeApp()' before calling initialize().
     *
     * @param activity the Activity that handles lifecycle events
     * @param configuration the Gamebase SDK configuration.
     * @param callback A callback that receives status/error information after the requested job is completed
     * @see #activeApp(Context)
     */
    public void initialize(final Activity activity, final GamebaseConfiguration configuration, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        // A null activity throws before any state changes. A null configuration is not checked
        // here and is first dereferenced at DisplayLanguage.initialize.
        ArgumentChecker.checkNotNull(activity, "activity");

        //////////////////////////////////////////////////
        // Checking A Preconditions
        //////////////////////////////////////////////////
        if(applicationContext == null) {
            Logger.e(TAG, "You must call 'activeApp()' before calling initialize().");
            if (callback != null) {
                callback.onCallback(null,
                        GamebaseError.newErrorWithAppendMessage(
                                TAG,
                                GamebaseError.ANDROID_ACTIVEAPP_NOT_CALLED,
                                "You must be called 'activeApp()' before initialization.",
                                new IllegalStateException("You must call 'activeApp()' before calling initialize().")
                        )
                );
            }
            return;
        }

        if(isInitialized()) {
            Logger.w(TAG, "It has already been initialized.");
            // A repeated call clears the flag before anything is rebuilt. Every API guarded by
            // isInitialized() then refuses work while the new launch is running, and the flag
            // comes back only on the success path further down.
            initialized = false;
        }

        //////////////////////////////////////////////////
        // SDK Preparation Begins
        //////////////////////////////////////////////////
        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());

        // The display language is set up from the configuration before any manager is created, so
        // popups shown during launching use the configured language.
        DisplayLanguage.initialize(activity, configuration.getDisplayLanguageCode());

        // Saving Configuration Feature Data
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        // The full configuration is stored after the individual fields, so later readers of
        // GamebaseSystemInfo see all values from this call.
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        // The server push lifecycle listener is added on each initialize call. The tracker itself
        // was started in activeApp.
        ActivityLifecycleTracker.setListener(ServerPushEventManager.getInstance().getLifecycleListener());

        // The web socket is given the server URL and executor before the managers are created and
        // before connect() is called. The URL is read from GamebaseSystemInfo, which was filled by
        // activeApp and the setters above.
        GamebaseWebSocket.getInstance().initialize(
                GamebaseSystemInfo.getInstance().getServerUrl(),
                getExecutor()
        );

        // Generate all managers
        createManagers();

        // Register the execution listener for the Launching Server
        launchingManager.initialize(configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);
        // Info listeners are cleared before each registration pass. LaunchingManager is a shared
        // instance, so a second initialize would otherwise register every listener twice.
        launchingManager.clearInfoListeners();
        launchingManager.addInfoListener(debugModeManager);
        launchingManager.addInfoListener(logPolicyManager);

        // Register a run listener for the subscriber module
        launchingManager.addInfoListener(authManager);
        launchingManager.addInfoListener(purchaseManager);
        launchingManager.addInfoListener(pushManager);
        launchingManager.addInfoListener(contactController);

        //////////////////////////////////////////////////
        // Launching Flow Begins After Server Connected
        //////////////////////////////////////////////////

        // 1. Connect to server
        webSocket.connect(new ErrorCallback() {
            @Override
            public void onError(Session session, GamebaseException error) {
                // [Results] Failed to connect to server
                if (error != null) {
                    if (callback != null) {
                        callback.onCallback(null, error);
                    }
                    return;
                }

                // 2. Before starting the initialization of the module, the launching server can be started.
                launchingManager.startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo data, GamebaseException exception) {
                        // [Results] Launching failed
                        if (exception != null) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                            return;
                        }

                        // 3. Initialize all modules
                        initializeModules(activity, configuration);
                        // The flag is set only after both the server connection and launching
                        // succeed and every module is initialized. Any failure path returns early
                        // and leaves the SDK uninitialized, including one that follows a previous
                        // successful initialize.
                        initialized = true;

                        if (callback != null) {
                            callback.onCallback(data, null);
                        }
                    }
                });
            }
        });
    }

    public static final class FeatureApi {
        public static void setDebugMode(boolean debugMode) {
            // The debug flag is stored on the singleton's SdkEnabledManager, which forwards
            // changes to LogPolicyManager.
            getInstance().debugModeManager.setDebugMode(debugMode);
        }

        public static boolean isDebugMode() {
            return getInstance().debugModeManager.isDebugMode();
        }
    }

    /**
     * Actively the SDK module by enabling it, which Gamebase must do before the initialize of module
     * @param appContext A Context object to use the SDK
     */
    public void activeApp(final Context appContext) {
        ArgumentChecker.checkNotNull(appContext, "applicationContext");
        ArgumentChecker.checkContext(appContext, false);

        // activeApp accepts only the Application object itself, because lifecycle tracking below
        // casts to Application. Any other Context throws IllegalStateException.
        if(!Application.class.isInstance(appContext)) {
            throw new IllegalStateException("Gamebase SDK is not active and cannot obtain the Application object");
        }

        GamebaseSystemInfo.getInstance().initialize(appContext);
        PreferencesUtil.initialize(appContext, "com.pridalio.gamebase");
        ActivityLifecycleTracker.startTracking((Application) appContext);
        NetworkMonitor.getInstance().start(appContext);

        // The context is stored last. If any setup step above throws, applicationContext stays
        // null and initialize() keeps refusing.
        this.applicationContext = appContext;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Returns the shared Executor that allows this object to schedule commands to run after a certain delay, or to execute periodically.
     * @return The shared Executor
     */
    public ScheduledExecutorService getExecutor() {
        // The executor is created on first use and then reused by both the web socket and
        // Heartbeat. For example, with 4 available processors it gets 5 core threads.
        if (executor == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + threadPoolSize + ")");
            executor = new ScheduledThreadPoolExecutor(threadPoolSize);
        }

        return executor;
    }

    public static final class AuthApi {
        /**
         * Returns the user ID associated with the current login information.
         * @return User ID
         */
        @RequiresInit
        @Nullable
        public static String getUserId() {
            // Accessors in this class return null when the SDK is not initialized, while
            // callback-based calls report error code 1 instead.
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getUserId();
        }

        /**
         * Returns the user ID of the IdP that the current user logged in with
         * @param provider The provider of the IdP that logged in
         * @return The IdP user ID, and return the Null value if not logged in
         */
        @RequiresInit
        public static String getAuthProviderUserId(final String provider) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // A null provider returns null. Otherwise the name is lowercased so that lookups do
            // not depend on case.
            if (provider == null) {
                return null;
            }

            return getInstance().authManager.getProviderUserId(provider.toLowerCase());
        }

        /**
         * Logs out the current user.
         * @param activity An Activity object for auth
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void logout(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            getInstance().authManager.logout(activity, callback);
        }

        /**
         * Runs the Login API for the user's last login information (last login IdP provider).
         * @param activity An Activity object for auth
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void loginForLastLoggedInProvider(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            final LaunchingStatus launchingStatus = getInstance().launchingManager.getLaunchingStatus();
            // A non-playable status is reported as error 3701, wrapping the launching code and
            // message, and no login is attempted.
            if (!launchingStatus.isPlayable()) {
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(
                            "Launching",
                            GamebaseError.AUTH_NOT_PLAYABLE,
                            new GamebaseException(
                                    "Launching",
                                    launchingStatus.getCode(),
                                    launchingStatus.getMessage())));
                }
                return;
            }

            getInstance().authManager.loginForLastLoggedIn(activity, callback);
        }

        /**
         * Removes the IdP mapping information for the user.
         * @param activity An Activity object for am a login
         * @param providerName IdP provider name, e.g. google idp
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void removeMapping(@NonNull final Activity activity, final String providerName, @Nullable final GamebaseCallback callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            getInstance().launchingManager.requestStatusIfNeeded(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    if (exception != null) {
                        if (callback != null) {
                            callback.onCallback(exception);
                        }
                        return;
                    }

                    if (!data.isPlayable()) {
                        GamebaseException ex = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        data.getCode(),
                                        data.getMessage()));

                        if (callback != null) {
                            callback.onCallback(ex);
                        }
                        return;
                    }
                    // The provider name is passed through here exactly as it was given.
                    getInstance().authManager.removeMapping(activity, providerName, callback);
                }
            });
        }

        /**
         * Logs in with the provider name.
         * @param activity An Activity object for an auth
         * @param providerName IdP provider name, e.g. google idp
         * @param providerArguments Data to pass when requesting login to the IdP SDK
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void loginWithProvider(@NonNull final Activity activity, final String providerName, @Nullable final Map<String, Object> providerArguments, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            getInstance().launchingManager.requestStatusIfNeeded(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    if (exception != null) {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                        return;
                    }

                    if (!data.isPlayable()) {
                        GamebaseException ex = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        data.getCode(),
                                        data.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, ex);
                        }
                        return;
                    }

                    // The provider name is lowercased before it reaches the auth manager, so
                    // "Google" and "google" select the same provider.
                    final String lowerCaseProviderName = providerName.toLowerCase();
                    getInstance().authManager.loginWithIdP(activity, lowerCaseProviderName, providerArguments, callback);
                }
            });
        }


        /**
         * This adds IdP mapping information to the user.
         * @param activity An Activity object for an auth
         * @param providerName IdP provider name, e.g. google idp
         * @param forcingMappingKey The key that allows the forced mapping
         * @param providerArguments Additional information required to process the requested action
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void addMappingForcibly(@NonNull final Activity activity, @NonNull final String providerName, @NonNull final String forcingMappingKey, @Nullable final Map<String, Object> providerArguments, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            getInstance().launchingManager.requestStatusIfNeeded(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    if (exception != null) {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                        return;
                    }

                    if (!data.isPlayable()) {
                        GamebaseException ex = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        data.getCode(),
                                        data.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, ex);
                        }
                        return;
                    }
                    // The provider name and key are passed through unchanged, without
                    // lowercasing.
                    getInstance().authManager.addMappingForciblyWithIdP(activity, providerName, forcingMappingKey, providerArguments, callback);
                }
            });
        }

        /**
         * Logs in with a custom segment through the user's credentials.
         * @param activity An Activity object for an auth
         * @param credentials Credential information
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void loginWithCredentials(@NonNull final Activity activity, @NonNull final Map<String, Object> credentials, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            getInstance().launchingManager.requestStatusIfNeeded(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    if (exception != null) {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                        return;
                    }

                    if (!data.isPlayable()) {
                        GamebaseException ex = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        data.getCode(),
                                        data.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, ex);
                        }
                        return;
                    }

                    // The raw credential map is wrapped in an AuthCredential only after the
                    // launching check passes.
                    final AuthCredential authCredential = new AuthCredential(credentials);
                    getInstance().authManager.login(activity, authCredential, callback);
                }
            });
        }

        /**
         * Adds the IdP mapping information to the user through the logged-in user's credentials.
         * @param activity An Activity object for an auth
         * @param credentials Credential information
         * @param forcingMappingKey The key that allows the forced mapping
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void addMappingForcibly(@NonNull final Activity activity, @NonNull final Map<String, Object> credentials, @NonNull final String forcingMappingKey, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            getInstance().launchingManager.requestStatusIfNeeded(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    if (exception != null) {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                        return;
                    }

                    if (!data.isPlayable()) {
                        GamebaseException ex = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        data.getCode(),
                                        data.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, ex);
                        }
                        return;
                    }

                    // The credential is built after the playable check, then mapped with the given
                    // key.
                    final AuthCredential authCredential = new AuthCredential(credentials);
                    getInstance().authManager.addMappingForciblyWithCredential(activity, authCredential, forcingMappingKey, callback);
                }
            });
        }

        /**
         * Requests transfer account information.
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void requestTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED));
                }
                return;
            }
            // No launching check is made here. The request goes straight to the auth manager once
            // the SDK is initialized.
            getInstance().authManager.requestTransferAccount(callback);
        }

        /**
         * Renews the transfer account information.
         *
         * @param configuration   Renewal setting information for transfer account
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void renewTransferAccount(TransferAccountRenewConfiguration configuration,
                                                final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            getInstance().authManager.renewTransferAccount(configuration, callback);
        }

        /**
         * Logs in using Gamebase's ID and password.
         * @param id Gamebase ID
         * @param password Password
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void loginWithIdPassword(String id, String password, GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // The id and password are forwarded without a launching status check.
            getInstance().authManager.transferAccountWithIdPLogin(id, password, callback);
        }

        /**
         * Returns the most recently logged-in Gamebase access token.
         * @return Gamebase toke information
         */
        @RequiresInit
        @Nullable
        public static String getAccessToken() {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return getInstance().authManager.getAccessToken();
        }

        /**
         * Returns the authentication token for an IdP that is currently logged in.
         * @param providerName IdP provider name, e.g. google idp
         * @return Authentication token
         */
        @RequiresInit
        public static String getProviderToken(String providerName) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // Both a null and an empty provider name return null without querying the auth
            // manager.
            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return getInstance().authManager.getProviderAccessToken(providerName.toLowerCase());
        }

        /**
         * Withdraws the current user.
         * @param activity An activity for a message popup.
         * @param callback A callback to be called when the result is confirmed.
         */
        @RequiresInit
        public static void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            getInstance().authManager.withdraw(activity, callback);
        }

        /**
         * Adds the IdP mapping information to the user with the provider name.
         * @param activity An Activity object for an auth
         * @param providerName IdP provider name, e.g. google idp
         * @param providerArguments Additional information required to process the requested action
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void addMapping(@NonNull final Activity activity, final String providerName, @Nullable final Map<String, Object> providerArguments, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            getInstance().launchingManager.requestStatusIfNeeded(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    if (exception != null) {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                        return;
                    }

                    if (!data.isPlayable()) {
                        GamebaseException ex = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        data.getCode(),
                                        data.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, ex);
                        }
                        return;
                    }

                    // The false argument is passed to addMappingWithIdP. Apart from that flag,
                    // this follows the same playable check as the login paths.
                    getInstance().authManager.addMappingWithIdP(activity, providerName, false, providerArguments, callback);
                }
            });
        }

        /**
         * Adds the IdP mapping information to the user through the user's credentials.
         * @param activity An activity object to be passed to the required UI during login.
         * @param credentials User credential data
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void addMapping(@NonNull final Activity activity, @NonNull final Map<String, Object> credentials, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            // Launching Review
            getInstance().launchingManager.requestStatusIfNeeded(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus data, GamebaseException exception) {
                    if (exception != null) {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                        return;
                    }

                    if (!data.isPlayable()) {
                        GamebaseException ex = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        data.getCode(),
                                        data.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, ex);
                        }
                        return;
                    }

                    final AuthCredential authCredential = new AuthCredential(credentials);
                    // The false argument is passed to addMappingWithCredential, after the same
                    // launching check as the other credential paths.
                    getInstance().authManager.addMappingWithCredential(activity, false, authCredential, callback);
                }
            });
        }

        /**
         * Query transfer account information
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                            GamebaseError.NOT_INITIALIZED));
                }
                return;
            }

            getInstance().authManager.askTransferAccount(callback);
        }

        /**
         * Returns the user's IdP information.
         * @param providerName IdP provider name, e.g. google idp
         * @return User's IdP information
         */
        @RequiresInit
        public static AuthProviderProfile getAuthProviderProfile(final String providerName) {
            if(!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // Null and empty names return null. Any other name is lowercased before the profile
            // lookup.
            if (providerName == null || providerName.isEmpty()) {
                return null;
            }
            return getInstance().authManager.getProviderProfile(providerName.toLowerCase());
        }

        /**
         * Returns the user's the last login provider name.
         * @return User's the last login provider name.
         */
        @RequiresInit
        public static String getLoginProvider() {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getLastLoggedInProvider();
        }

        /**
         * Returns the list of IdP provider names mapped to the user.
         * @return List of providerName as Keys for a list of mapped data with the IDP
         */
        @RequiresInit
        public static List<String> getLinkedProviders() {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getAuthMappingInfoKeyList();
        }

        /**
         * Returns the user suspension auth information.
         * @return User suspension auth information
         * @deprecated Use this method instead {@link #getBanInfo()}.
         */
        @RequiresInit
        @Deprecated
        public static AuthBanInfo getAuthBanInfo() {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            try {
                // This goes through getBanInfo(), which runs its own initialization check a second
                // time.
                final BanInfo banInfo = getBanInfo();
                if (banInfo == null) {
                    return null;
                }

                // The deprecated type is produced by round-tripping BanInfo through JSON. A null
                // ban, or any exception during conversion, results in null.
                return ValueObject.fromJson(banInfo.toJsonString(), AuthBanInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns the user suspension auth information.
         *
         * @return User suspension auth information
         */
        @RequiresInit
        public static BanInfo getBanInfo() {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getBanInfo();
        }
    }

    /**
     * Sets the user data to be collected for Analytics.
     */
    public static class AnalyticsApi {
        /**
         * Sets the user data to be collected for Analytics.
         *
         * @param userData User data to be recorded in Gamebase Analytics
         */
        @RequiresInit
        public static void sendUserData(GameUserData userData) {
            // Analytics calls made before initialization are dropped, with only a warning logged.
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            // The analytics manager exists only after createManagers(), so this line is reached
            // only once initialization has completed.
            getInstance().analyticsManager.setGameUserData(userData);
        }

        /**
         * Sends level-up data collected in the game.
         *
         * @param levelUpData Level-up data to be recorded in Gamebase Analytics
         */
        @RequiresInit
        public static void sendLevelUpData(LevelUpData levelUpData) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            getInstance().analyticsManager.setLevelUpData(levelUpData);
        }
    }

    public static class NoticeApi {
        /**
         * show contact popup.
         *
         * @param activity An activity object to be passed to the required UI.
         * @param callback A callback that receives status/error information after the requested job is completed
         */
        @RequiresInit
        public static void openContact(@NonNull final Activity activity, final GamebaseCallback callback) {
            if (!getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore",
                        GamebaseError.NOT_INITIALIZED));
                return;
            }

            // The contact controller is created and initialized during initialize(), and is
            // reached here only after that has succeeded.
            getInstance().contactController.show(activity, callback);
        }
    }
}
