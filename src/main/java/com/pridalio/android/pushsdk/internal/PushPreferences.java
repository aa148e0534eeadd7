/*
 * Stores and restores push settings in SharedPreferences. Two layers are used: one global file
 * holds the last app key and user id, and a second file holds the per-provider settings. The
 * second file's name is built from that app key, user id and provider, so loadParams first reads
 * the global file to find which per-provider file to open. Tokens are kept in the same
 * per-provider file as the parameters. The one shared instance holds whatever context was last
 * passed to getInstance.
 */
package com.pridalio.android.pushsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.PushParams;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushProvider;
import com.pridalio.android.pushsdk.token.ServiceZoneUrls;
import com.pridalio.android.pushsdk.util.DeviceUtils;

import java.util.Locale;

/**
 * SharedPreferences for push client service.
 */
public final class PushPreferences {

    /**
     * Name of the global preferences file, and also the first part of every per-provider file
     * name.
     */
    private static final String pushsdkName = "toast.pushsdk";
    private static final String prefKeyAppKey = "appKey";
    private static final String prefKeyUid = "uid";
    private static final String prefKeyToken = "token";
    private static final String prefKeySenderId = "senderId";
    private static final String prefKeyAccessId = "accessId";
    private static final String prefKeyAccessKey = "accessKey";
    private static final String prefKeyServerUrl = "serverUrl";
    private static final String prefKeyIsNotificationAgreement = "isNotificationAgreement";
    private static final String prefKeyIsAdAgreement = "isAdAgreement";
    private static final String prefKeyIsNightAdAgreement = "isNightAdAgreement";
    private static final String prefKeyChannel = "channel";
    private static final String prefKeyCountry = "country";
    private static final String prefKeyLanguage = "language";

    /**
     * Shared by all callers of the singleton; each getInstance call replaces it, so the last
     * context passed in is the one every method uses.
     */
    public Context context;

    public static final class InstanceHolder {
        public static final PushPreferences instance = new PushPreferences();

        private InstanceHolder() {

        }
    }

    private PushPreferences() {

    }

    /**
     * Gets instance of push preferences.
     */
    public static PushPreferences getInstance(@NonNull Context context) {
        // The holder gives one lazily created instance; no lock guards the context write below.
        PushPreferences instance = InstanceHolder.instance;
        instance.context = context;
        return instance;
    }

    /**
     * Gets shared preferences for push client service.
     */
    public static SharedPreferences getPreferences(Context context, String appKey, String userId, String provider) {
        // For example, appKey "k", userId "u" and provider "GCM" give the file name
        // "toast.pushsdk.k.u@GCM", so each app key, user and provider combination gets its own
        // file.
        String prefName = String.format(Locale.US, "%s.%s.%s@%s", pushsdkName, appKey, userId, provider);
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    private PushPreferences setContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    /**
     * Saves push parameters.
     *
     * @param params push parameters
     */
    private void saveParams(PushParams params) {
        // 1. save app global
        SharedPreferences.Editor globalEditor = context.getSharedPreferences(pushsdkName, Context.MODE_PRIVATE).edit();
        // The global file keeps only the latest app key and user id, and a later save overwrites
        // them; loadParams depends on these two values to locate the per-provider file.
        globalEditor.putString(prefKeyAppKey, params.getAppKey());
        globalEditor.putString(prefKeyUid, params.getUserId());
        globalEditor.apply();
        // 2. save token provider specifics
        PushType pushType = params.getPushType();
        String provider = pushType.getProvider();
        SharedPreferences.Editor edit = getPreferences(context, params.getAppKey(), params.getUserId(), provider).edit();
        // 3. save push type specifics
        switch (provider) {
            // The provider string picks which identity fields are saved; providers other than
            // these two store no identity fields.
            case "TENCENT": {
                // The cast unboxes a Long, so a missing accessId identity would throw here.
                edit.putLong(prefKeyAccessId, (Long) pushType.getIdentity("accessId"));
                edit.putString(prefKeyAccessKey, (String) pushType.getIdentity("accessKey"));
                break;
            }
            case "GCM": {
                edit.putString(prefKeySenderId, (String) pushType.getIdentity("senderId"));
                break;
            }
            default:
                break;
        }
        // 4. push service urls
        edit.putString(prefKeyServerUrl, ServiceZoneUrls.getUrls(params.getServiceZone()).apiUrl);
        // 5. optional values
        edit.putBoolean(prefKeyIsNotificationAgreement, params.isNotificationAgreement());
        edit.putBoolean(prefKeyIsAdAgreement, params.isAdAgreement());
        edit.putBoolean(prefKeyIsNightAdAgreement, params.isNightAdAgreement());
        edit.putString(prefKeyChannel, params.getChannel());
        edit.putString(prefKeyCountry, params.getCountry());
        edit.putString(prefKeyLanguage, params.getLanguage());
        // apply writes asynchronously, so the values are visible in memory at once but may not yet
        // be on disk.
        edit.apply();
    }

    /**
     * Loads push parameters.
     *
     * @return push parameters. {@code null} if not found
     */
    public PushParams loadParams(@PushProvider String provider) {
        // load app common info
        SharedPreferences global = context.getSharedPreferences(pushsdkName, Context.MODE_PRIVATE);
        String appKey = global.getString(prefKeyAppKey, null);
        String uid = global.getString(prefKeyUid, null);
        // Either value missing means no params were saved, so there is no per-provider file to
        // open.
        if (appKey == null || uid == null) {
            return null;
        }

        SharedPreferences preferences = getPreferences(context, appKey, uid, provider);

        PushType pushType;
        switch (provider) {
            case "TENCENT": {
                // Long.MIN_VALUE serves as the "not stored" marker, because getLong cannot return
                // null.
                long accessId = preferences.getLong(prefKeyAccessId, Long.MIN_VALUE);
                String accessKey = preferences.getString(prefKeyAccessKey, null);
                if (accessId == Long.MIN_VALUE || accessKey == null) {
                    return null;
                }
                pushType = PushType.tencent(accessId, accessKey);
                break;
            }
            case "GCM": {
                String senderId = preferences.getString(prefKeySenderId, null);
                if (senderId == null) {
                    return null;
                }
                pushType = PushType.gcm(senderId);
                break;
            }
            default:
                // For any provider other than these two, the builder receives a null push type.
                pushType = null;
                break;
        }

        PushParams.Builder builder = new PushParams.Builder(context, appKey, uid, pushType);
        // The service zone is recovered from the stored API URL rather than stored directly.
        builder.setServiceZone(ServiceZoneUrls.zoneFromUrl(preferences.getString(prefKeyServerUrl, null)));

        builder.setNotificationAgreement(preferences.getBoolean(prefKeyIsNotificationAgreement, false));
        builder.setAdAgreement(preferences.getBoolean(prefKeyIsAdAgreement, false));
        builder.setNightAdAgreement(preferences.getBoolean(prefKeyIsNightAdAgreement, false));
        // These defaults apply only when the key is absent; the agreement flags default to false,
        // and country and language fall back to the device's current values.
        builder.setChannel(preferences.getString(prefKeyChannel, "default"));
        builder.setCountry(preferences.getString(prefKeyCountry, DeviceUtils.getCountryCode(context)));
        builder.setLanguage(preferences.getString(prefKeyLanguage, Locale.getDefault().getLanguage()));
        return builder.build();
    }

    /**
     * Saves provider token.
     *
     * @param token Token to save
     */
    private void saveToken(PushParams params, String token) {
        String provider = params.getPushType().getProvider();
        // The token goes into the same per-provider file as the parameters, so it is only found
        // again with the same app key, user id and provider.
        SharedPreferences prefs = getPreferences(context, params.getAppKey(), params.getUserId(), provider);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKeyToken, token);
        editor.apply();
    }

    /**
     * Loads provider token.
     *
     * @return provider token. {@code null} if not found
     */
    public String loadToken(PushParams params) {
        String provider = params.getPushType().getProvider();
        SharedPreferences prefs = getPreferences(context, params.getAppKey(), params.getUserId(), provider);
        // Returns null when no token was saved for this app key, user and provider.
        return prefs.getString(prefKeyToken, null);
    }
}
