/*
 * Presents the SDK's features as static calls a game can make without holding any object. Apart
 * from isSuccess, which computes its result itself, each method either forwards its arguments
 * unchanged to GamebaseCore, one of its nested AuthApi, FeatureApi, NoticeApi or AnalyticsApi
 * classes, or a getInstance() singleton such as GamebaseSystemInfo or LaunchingManager, or calls a
 * fuller overload with null for the omitted arguments. Nested classes group the push, contact, web
 * view, network, purchase, launching, UI and analytics calls.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so every result comes from the delegate it calls.
 */
public final class Gamebase {

    /**
     * The activity, configuration and the optional launchingCallback go to the GamebaseCore
     * singleton, which also answers isInitialized.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration,
        @Nullable GamebaseDataCallback<LaunchingInfo> launchingCallback) {
        GamebaseCore.getInstance().initialize(activity, configuration, launchingCallback);
    }

    /**
     * Returns nothing, so the outcome reaches the game only through the optional callback; logout
     * below works the same way.
     */
    public static void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseCore.AuthApi.withdraw(activity, callback);
    }

    public static void logout(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseCore.AuthApi.logout(activity, callback);
    }

    /**
     * Calls the four-argument overload with null mapArgs, which reaches AuthApi.loginWithProvider.
     */
    public static void login(@NonNull Activity activity, String providerId,
        @Nullable GamebaseDataCallback<AuthToken> callback) {
        login(activity, providerId, null, callback);
    }

    public static void login(@NonNull Activity activity, String providerId,
        @Nullable Map<String, Object> mapArgs, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginWithProvider(activity, providerId, mapArgs, callback);
    }

    /**
     * Takes no providerId; the map alone goes to AuthApi.loginWithCredentials, a different path
     * from loginWithProvider.
     */
    public static void login(@NonNull Activity activity, @NonNull Map<String, Object> mapArgs,
        @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginWithCredentials(activity, mapArgs, callback);
    }

    public static void loginForLastLoggedInProvider(@NonNull Activity activity,
        @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginForLastLoggedInProvider(activity, callback);
    }

    public static void removeMapping(@NonNull Activity activity, String providerId,
        @Nullable GamebaseCallback callback) {
        GamebaseCore.AuthApi.removeMapping(activity, providerId, callback);
    }

    /**
     * The map-only form reaches AuthApi.addMapping with the map, mirroring the credentials login
     * above.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull Map<String, Object> mapArgs,
        @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMapping(activity, mapArgs, callback);
    }

    /**
     * Calls the four-argument overload with null mapArgs.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String providerId,
        @Nullable GamebaseDataCallback<AuthToken> callback) {
        addMapping(activity, providerId, null, callback);
    }

    public static void addMapping(@NonNull Activity activity, @NonNull String providerId,
        @Nullable Map<String, Object> mapArgs, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMapping(activity, providerId, mapArgs, callback);
    }

    /**
     * forcingMappingKey is passed on untouched; this overload only adds null mapArgs.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String providerId,
        @NonNull String forcingMappingKey, @Nullable GamebaseDataCallback<AuthToken> callback) {
        addMappingForcibly(activity, providerId, forcingMappingKey, null, callback);
    }

    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String providerId,
        @NonNull String forcingMappingKey, @Nullable Map<String, Object> mapArgs,
        @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMappingForcibly(activity, providerId, forcingMappingKey, mapArgs, callback);
    }

    /**
     * The map comes before the key here, the reverse of the provider form, and it goes to a
     * separate AuthApi.addMappingForcibly overload.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull Map<String, Object> mapArgs,
        @NonNull String forcingMappingKey, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMappingForcibly(activity, mapArgs, forcingMappingKey, callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.queryTransferAccount(callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration config,
        GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.renewTransferAccount(config, callback);
    }

    /**
     * Forwards id and password to AuthApi.loginWithIdPassword; the public and delegate names
     * differ, so trace by the latter.
     */
    public static void transferAccountWithIdPLogin(String id, String password,
        GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginWithIdPassword(id, password, callback);
    }

    /**
     * Maps to AuthApi.requestTransferAccount under a different name.
     */
    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.requestTransferAccount(callback);
    }

    /**
     * Returns whatever list AuthApi.getLinkedProviders gives, with no copy made here.
     */
    public static List<String> getAuthMappingList() {
        return GamebaseCore.AuthApi.getLinkedProviders();
    }

    public static String getAuthProviderAccessToken(@NonNull String providerId) {
        return GamebaseCore.AuthApi.getProviderToken(providerId);
    }

    /**
     * Reads AuthApi.getLoginProvider.
     */
    public static String getLastLoggedInProvider() {
        return GamebaseCore.AuthApi.getLoginProvider();
    }

    public static String getUserID() {
        return GamebaseCore.AuthApi.getUserId();
    }

    public static String getAuthProviderUserID(@NonNull String providerId) {
        return GamebaseCore.AuthApi.getAuthProviderUserId(providerId);
    }

    public static String getAccessToken() {
        return GamebaseCore.AuthApi.getAccessToken();
    }

    public static AuthProviderProfile getAuthProviderProfile(@NonNull String providerId) {
        return GamebaseCore.AuthApi.getAuthProviderProfile(providerId);
    }

    /**
     * Still forwards to AuthApi.getAuthBanInfo; getBanInfo below uses a separate AuthApi call and
     * return type.
     */
    @Deprecated
    public static AuthBanInfo getAuthBanInfo() {
        return GamebaseCore.AuthApi.getAuthBanInfo();
    }

    public static BanInfo getBanInfo() {
        return GamebaseCore.AuthApi.getBanInfo();
    }

    public static void activeApp(Context context) {
        GamebaseCore.getInstance().activeApp(context);
    }

    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * The setter goes to DisplayLanguage while getDisplayLanguageCode reads GamebaseSystemInfo, so
     * a set value reaches the getter only through those two objects.
     */
    public static void setDisplayLanguageCode(String languageCode) {
        DisplayLanguage.getInstance().setDisplayLanguageCode(languageCode);
    }

    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * Returns exactly what getDeviceLanguageCode returns, since both call the same
     * GamebaseSystemInfo method.
     */
    @Deprecated
    public static String getLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    /**
     * The host activity has to pass its own onActivityResult arguments here; nothing else in this
     * class receives them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void setDebugMode(boolean mode) {
        GamebaseCore.FeatureApi.setDebugMode(mode);
    }

    public static void addObserver(Observer observer) {
        ObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        ObserverManager.getInstance().removeObserver(observer);
    }

    /**
     * Delegates to ObserverManager.clearObservers.
     */
    public static void removeAllObserver() {
        ObserverManager.getInstance().clearObservers();
    }

    public static void addServerPushEvent(ServerPushEvent event) {
        ServerPushEventManager.getInstance().addEvent(event);
    }

    public static void removeServerPushEvent(ServerPushEvent event) {
        ServerPushEventManager.getInstance().removeEvent(event);
    }

    /**
     * Delegates to ServerPushEventManager.clearEvents.
     */
    public static void removeAllServerPushEvent() {
        ServerPushEventManager.getInstance().clearEvents();
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * Read from LaunchingManager, the same singleton behind the Launching group.
     */
    public static boolean isSandbox() {
        return LaunchingManager.getInstance().isSandbox();
    }

    public static boolean isDebugMode() {
        return GamebaseCore.FeatureApi.isDebugMode();
    }

    /**
     * Null counts as success, as does code 0. For example, an exception with code 0 returns true,
     * and one with any other code returns false.
     */
    public static boolean isSuccess(GamebaseException error) {
        return error == null || error.getCode() == 0;
    }

    /**
     * Push calls go to the GamebasePushManager singleton; registerPush reports only through its
     * callback.
     */
    public static final class Push {

        public static void registerPush(@NonNull Activity activity,
            @NonNull PushConfiguration config, @NonNull GamebaseCallback callback) {
            GamebasePushManager.getInstance().registerPush(activity, config, callback);
        }

        public static void queryPush(@NonNull Activity activity,
            @NonNull GamebaseDataCallback<PushConfiguration> callback) {
            GamebasePushManager.getInstance().queryPush(activity, callback);
        }
    }

    public static final class Contact {

        /**
         * Contact reuses GamebaseCore.NoticeApi.
         */
        public static void openContact(@NonNull Activity activity, GamebaseCallback callback) {
            GamebaseCore.NoticeApi.openContact(activity, callback);
        }
    }

    public static final class WebView {

        public static void closeWebView(@NonNull Activity activity) {
            WebViewLauncher.closeWebView(activity);
        }

        public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
            WebViewLauncher.openBrowser(activity, url);
        }

        /**
         * Both shorter overloads end in the six-argument form with null for each omitted argument,
         * including config in this one; only the full form reaches WebViewLauncher.openWebView.
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url) {
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(@NonNull Activity activity, @NonNull String url,
            @NonNull GamebaseWebViewConfiguration config) {
            showWebView(activity, url, config, null, null, null);
        }

        public static void showWebView(@NonNull Activity activity, @NonNull String url,
            @NonNull GamebaseWebViewConfiguration config, GamebaseCallback callback,
            List<String> permissions, GamebaseDataCallback<String> loginCallback) {
            WebViewLauncher.openWebView(activity, url, config, callback, permissions, loginCallback);
        }
    }

    /**
     * Network state here comes from the NetworkMonitor singleton, separate from the receiver that
     * com.milevo.ngtplugin.Util registers.
     */
    public static final class Network {

        /**
         * Returns NetworkMonitor's int status as is; getTypeName gives the matching name.
         */
        public static int getType() {
            return NetworkMonitor.getInstance().getNetworkStatus();
        }

        public static String getTypeName() {
            return NetworkMonitor.getInstance().getNetworkName();
        }

        public static boolean isConnected() {
            return NetworkMonitor.getInstance().isConnected();
        }
    }

    public static final class Purchase {

        public static void requestItemListAtIAPConsole(@NonNull Activity activity,
            @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchaseManager.getInstance().requestItemListAtIAPConsole(activity, callback);
        }

        public static void requestItemListPurchasable(@NonNull Activity activity,
            @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchaseManager.getInstance().requestItemListPurchasable(activity, callback);
        }

        public static void requestItemListOfNotConsumed(@NonNull Activity activity,
            @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebasePurchaseManager.getInstance().requestItemListOfNotConsumed(activity, callback);
        }

        /**
         * purchasableItemIndex is forwarded as given, with no range check in this method.
         */
        public static void requestPurchase(@NonNull Activity activity, long purchasableItemIndex,
            @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebasePurchaseManager.getInstance().requestPurchase(activity, purchasableItemIndex, callback);
        }

        public static void requestRetryTransaction(@NonNull Activity activity,
            @NonNull GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebasePurchaseManager.getInstance().requestRetryTransaction(activity, callback);
        }

        /**
         * getStoreCode and setStoreCode share the GamebaseSystemInfo singleton.
         */
        public static String getStoreCode() {
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        public static void setStoreCode(String storeCode) {
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }
    }

    public static final class Launching {

        public static LaunchingInfo getLaunchingInformations() {
            return LaunchingManager.getInstance().getLaunchingInfo();
        }

        /**
         * The int status comes straight from LaunchingManager.getStatusCode.
         */
        public static int getLaunchingStatus() {
            return LaunchingManager.getInstance().getStatusCode();
        }
    }

    /**
     * Not the same class as com.milevo.ngtplugin.Util, despite the shared name.
     */
    public static final class Util {

        /**
         * Both showAlert overloads pass the same trailing false; this one passes a null listener
         * and the next passes the caller's.
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message) {
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message,
            @Nullable DialogInterface.OnClickListener listener) {
            SimpleAlertDialog.show(context, title, message, listener, false);
        }

        /**
         * duration is handed to SimpleToast unchanged.
         */
        public static void showToast(@NonNull Context context, @NonNull String message, int duration) {
            SimpleToast.showToast(context, message, duration);
        }

        /**
         * Returns PermissionsUtil.checkPermissions' single result for the whole list as is.
         */
        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permission) {
            return PermissionsUtil.checkPermissions(context, permission);
        }

        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions,
            @Nullable PermissionsUtil.Callback2 callback) {
            PermissionsUtil.requestPermissions(context, permissions, callback);
        }
    }

    public static class Analytics {

        /**
         * Goes to AnalyticsApi.sendUserData; traceLevelUp below uses sendLevelUpData.
         */
        public static void setGameUserData(GameUserData gameUserData) {
            GamebaseCore.AnalyticsApi.sendUserData(gameUserData);
        }

        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseCore.AnalyticsApi.sendLevelUpData(levelUpData);
        }
    }
}
