/*
 * Sets up at most one push adapter and forwards push queries and registrations to it, with a
 * shared settings map. initializePushProvider() tries FCM and then Tencent, keeps the first one
 * found and fills the map through createPushSettings(). onLaunchingInfo() supplies the push app
 * key that the map stores. queryPush() and registerPush() first check state through
 * validatePushState(), then add per-call values to the same map and pass it to the adapter.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GamebasePushManager extends GamebaseModule {

    private Pushable pushable = null;
    /**
     * One map shared by every call: initializePushProvider() creates and fills it, and
     * buildPushSettings() overwrites per-call keys in place.
     */
    private Map<String, Object> pushSettings = null;
    private String appKey;

    private static class InstanceHolder {
        private static final GamebasePushManager instance = new GamebasePushManager();
    }

    public static GamebasePushManager getInstance() {
        return InstanceHolder.instance;
    }

    private GamebasePushManager() {
    }

    @Override
    public void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        appKey = launchingInfo.getAppKey("push");
    }

    /**
     * Reuses the existing map, so keys left over from an earlier call remain. Outside the "real"
     * zone (compared ignoring case), the lowercased zone name plus a hyphen is prefixed to both
     * host names, for example "Alpha" gives the prefix "alpha-". The appKey stored is whatever
     * onLaunchingInfo last set.
     */
    private Map<String, Object> createPushSettings() {
        Logger.v("GamebasePush", "initializePushSettings()");
        if (pushSettings == null) {
            pushSettings = new HashMap<String, Object>();
        }

        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        String serverUrl = "https://api-push.cloud.pridalio.com";
        String analyticsUrl = "https://collector-push.cloud.pridalio.com";
        if (!zoneType.equalsIgnoreCase("real")) {
            serverUrl = "https://" + zoneType.toLowerCase() + "-api-push.cloud.pridalio.com";
            analyticsUrl = "https://" + zoneType.toLowerCase() + "-collector-push.cloud.pridalio.com";
        }

        pushSettings.put("serverUrl", serverUrl);
        pushSettings.put("analytics_url", analyticsUrl);
        pushSettings.put("appKey", appKey);
        pushSettings.put("country", GamebaseSystemInfo.getInstance().getCountryCode());
        pushSettings.put("channel", "default");

        return pushSettings;
    }

    /**
     * Precondition: pushSettings already exists, which holds whenever validatePushState() passed,
     * because pushable is set only where createPushSettings() also runs. An empty language code is
     * replaced in the caller's PushConfiguration object itself. The returned read-only map is a
     * view of the shared map and reflects later changes to it.
     */
    private Map<String, Object> buildPushSettings(@NonNull Activity activity, @NonNull PushConfiguration pushConfig) {
        Logger.d("GamebasePush", "getPushSettings(" + pushConfig.toString() + ")");

        pushSettings.put("activity", activity);
        pushSettings.put("uid", Gamebase.getUserID());
        pushSettings.put("isNotificationAgreement", pushConfig.pushEnabled);
        pushSettings.put("isAdAgreement", pushConfig.adAgreement);
        pushSettings.put("isNightAdAgreement", pushConfig.adAgreementNight);

        if (TextUtils.isEmpty(pushConfig.displayLanguageCode)) {
            pushConfig.displayLanguageCode = PushUtil.getDeviceLanguage();
        }
        pushSettings.put("language", pushConfig.displayLanguageCode);

        return Collections.unmodifiableMap(pushSettings);
    }

    /**
     * Returns the first failing condition in a fixed order (not initialized, no adapter, not
     * logged in), or null when push calls may proceed.
     */
    private GamebaseException validatePushState() {
        if (!Gamebase.isInitialized()) {
            return GamebaseError.newError("com.pridalio.android.gamebase.GamebasePush", GamebaseError.NOT_INITIALIZED);
        }

        if (pushable == null) {
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebasePush", GamebaseError.NOT_SUPPORTED, "Push adapter is not exist");
        }

        if (!GamebaseAuth.getInstance().isLoggedIn()) {
            return GamebaseError.newError("com.pridalio.android.gamebase.GamebasePush", GamebaseError.NOT_LOGGED_IN);
        }

        return null;
    }

    public void queryPush(@NonNull final Activity activity,
                           @NonNull final GamebaseDataCallback<PushConfiguration> callback) {
        Logger.d("GamebasePush", "queryPush()");

        final GamebaseException error = validatePushState();
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }

        // The three flags are placeholders needed only to build the settings map, and the adapter
        // reports the stored values back through onSuccess.
        PushConfiguration dummyPushConfig = new PushConfiguration(false, false, false);
        Map<String, Object> settings = buildPushSettings(activity, dummyPushConfig);

        pushable.queryPush(settings, new Pushable.QueryPushCallback() {
            @Override
            public void onError(GamebaseException exception) {
                Logger.w("GamebasePush", "queryPush().onError()");
                Logger.w("GamebasePush", exception.toString());
                callback.onCallback(null, exception);
            }

            @Override
            public void onSuccess(PushConfiguration pushConf) {
                Logger.d("GamebasePush", "queryPush().onSuccess()");
                // Clear the language code before handing the result back
                pushConf.displayLanguageCode = null;
                callback.onCallback(pushConf, null);
            }
        });
    }

    public void registerPush(@NonNull final Activity activity,
                              @NonNull final PushConfiguration pushConfig,
                              @NonNull final GamebaseCallback callback) {
        Logger.d("GamebasePush", "registerPush(" + pushConfig + ")");

        final GamebaseException error = validatePushState();

        if (error != null) {
            callback.onCallback(error);
            return;
        }

        // State errors are reported before a null configuration, because validatePushState() runs
        // first.
        if (pushConfig == null) {
            callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebasePush",
                    GamebaseError.INVALID_PARAMETER, "PushConfiguration is null"));
            return;
        }

        Map<String, Object> settings = buildPushSettings(activity, pushConfig);

        pushable.registerPush(settings, new Pushable.RegisterPushCallback() {
            @Override
            public void onSuccess() {
                Logger.d("GamebasePush", "registerPush().onSuccess()");
                callback.onCallback(null);
            }

            @Override
            public void onError(GamebaseException exception) {
                Logger.w("GamebasePush", "registerPush().onError()");
                Logger.w("GamebasePush", exception.toString());
                callback.onCallback(exception);
            }
        });
    }

    /**
     * Clears any previous adapter, then tries FCM and Tencent in that order. If both are present,
     * FCM is kept and Tencent only logs a duplicate error. A RuntimeException or
     * UnsupportedProviderException from a missing adapter is logged at verbose level and skipped.
     * init() runs on the chosen adapter only when one exists.
     */
    void initializePushProvider(@NonNull final GamebaseConfiguration configuration) {
        Logger.v("GamebasePush", "initialize()");
        pushable = null;
        boolean existPushModule = false;

        try {
            Pushable providerFcm = PushProvider.newPushable("FCM");
            existPushModule = true;
            pushable = providerFcm;
            Map<String, Object> settings = createPushSettings();
            settings.put("pushType", "GCM");
            settings.put("senderId", configuration.getFCMSenderId());
        } catch (RuntimeException e) {
            Logger.v("GamebasePush", "This is not error : " + e.getMessage());
        } catch (UnsupportedProviderException e) {
            Logger.v("GamebasePush", "This is not error : " + e.getMessage());
        }

        try {
            Pushable providerTencent = PushProvider.newPushable("TENCENT");

            if (existPushModule) {
                Logger.e("GamebasePush", "Duplicated push adapter. Use only one push adapter!");
            } else {
                existPushModule = true;
                pushable = providerTencent;
                // Tencent keys are added to the same shared map, so the push type and credentials
                // come from whichever adapter was chosen.
                Map<String, Object> settings = createPushSettings();
                settings.put("pushType", "TENCENT");
                settings.put("accessId", configuration.getTencentAccessId());
                settings.put("accessKey", configuration.getTencentAccessKey());
            }
        } catch (RuntimeException e) {
            Logger.v("GamebasePush", "This is not error : " + e.getMessage());
        } catch (UnsupportedProviderException e) {
            Logger.v("GamebasePush", "This is not error : " + e.getMessage());
        }

        if (existPushModule) {
            pushable.init();
        } else {
            Logger.v("GamebasePush", "There is not push module in this project");
        }
    }
}
