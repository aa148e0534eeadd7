package com.pridalio.android.pushsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.enums.ServiceZone;
import com.pridalio.android.pushsdk.token.ServiceZoneUrls;
import com.pridalio.android.pushsdk.util.DeviceUtils;

import java.util.Locale;
import java.util.Map;

/**
 * All setting value of the Push-SDK.
 *
 * Use the builder pattern within the {@link com.pridalio.android.pushsdk.PushParams.Builder}.
 *
 * @see PushType
 */
public class PushParams {

    private Context context;

    private String appKey;
    private String userId;

    private String channel;

    private PushType pushType;

    private ServiceZone serviceZone;
    private String country;
    private String language;

    private boolean isNotificationAgreement;
    private boolean isAdAgreement;
    private boolean isNightAdAgreement;


    private PushParams(final Builder builder) {
        appKey = builder.appKey;
        userId = builder.userId;
        context = builder.context;
        channel = builder.channel;
        pushType = builder.pushType;
        serviceZone = builder.serviceZone;
        country = builder.country;
        language = builder.language;
        isNotificationAgreement = builder.isNotificationAgreement;
        isAdAgreement = builder.isAdAgreement;
        isNightAdAgreement = builder.isNightAdAgreement;
    }

    static PushParams fromMap(Context context, String appKey, String userId,
                              Map<String, Object> options) {
        // PushType
        String pushTypeId = (String) options.get("pushType");
        PushType pushType = null;
        // A missing pushType key gives a null string and this switch throws NullPointerException;
        // an unknown id leaves pushType null.
        switch (pushTypeId) {
            case "GCM":
                pushType = PushType.gcm((String) options.get("senderId"));
                break;
            case "ADM":
                pushType = PushType.adm();
                break;
            case "TENCENT":
                // accessId must be stored as a Long; another number type fails the cast.
                pushType = PushType.tencent((Long) options.get("accessId"),
                    (String) options.get("accessKey"));
                break;
            default:
                break;
        }
        // Server Zone
        String serverUrl = (String) options.get("serverUrl");
        ServiceZone zone = ServiceZoneUrls.zoneFromUrl(serverUrl);

        // Builder sets defaults first; the setters below then override them with map values or the
        // same defaults.
        Builder builder = new Builder(context, appKey, userId, pushType);

        // A key present with a null value yields null here, not the default.
        builder.setChannel(getOrDefault(options, "channel", "default"));
        builder.setServiceZone(zone);
        builder.setCountry(getOrDefault(options, "country",
            DeviceUtils.getCountryCode(context)));
        builder.setLanguage(getOrDefault(options, "language",
            Locale.getDefault().getLanguage()));
        builder.setNotificationAgreement(
            getOrDefault(options, "isNotificationAgreement", false));
        builder.setAdAgreement(getOrDefault(options, "isAdAgreement", false));
        builder.setNightAdAgreement(getOrDefault(options, "isNightAdAgreement", false));

        return builder.build();
    }

    private static <T> T getOrDefault(Map<String, Object> map, String key, T defaultValue) {
        // Only key presence is checked, and the cast is unchecked, so a wrong value type fails
        // later where the value is used.
        if (!map.containsKey(key)) {
            return defaultValue;
        } else {
            return (T) map.get(key);
        }
    }

    /**
     * Returns the Application Key.
     *
     * @return Application Key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the Users ID.
     *
     * @return Users ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Returns the channel.
     *
     * @return channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Returns the Context.
     *
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns the Push Type.
     *
     * @return Push Type
     */
    public PushType getPushType() {
        return pushType;
    }

    /**
     * Returns the Server Zone.
     *
     * @return Server Zone
     */
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Returns the country .
     *
     * @return country
     */
    public String getCountry() {
        return country;
    }

    /**
     * Returns the language.
     *
     * @return language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Returns the notification reception agreement.
     *
     * @return the notification reception agreement.
     */
    public boolean isNotificationAgreement() {
        return isNotificationAgreement;
    }

    /**
     * Returns the advertising information reception agreement.
     *
     * @return the advertising information reception agreement.
     */
    public boolean isAdAgreement() {
        return isAdAgreement;
    }


    /**
     * Return night advertising information reception agreement.
     *
     * @return is night advertising information reception agreement.
     */
    public boolean isNightAdAgreement() {
        return isNightAdAgreement;
    }


    /**
     * All the setting values of the Push to be stored.
     */
    public static class Builder {

        @NonNull
        private Context context;

        @NonNull
        private String appKey;
        @NonNull
        private String userId;

        private String channel;

        private PushType pushType;

        private ServiceZone serviceZone;
        private String country;
        private String language;

        private boolean isNotificationAgreement;
        private boolean isAdAgreement;
        private boolean isNightAdAgreement;

        /**
         * @param context  Context
         * @param appKey   Application Key
         * @param userId Users ID
         * @param pushType Push type
         */
        public Builder(@NonNull Context context, @NonNull String appKey, @NonNull String userId,
                       @NonNull PushType pushType) {
            // Keeps the application context, so the builder does not hold on to an activity.
            this.context = context.getApplicationContext();

            // Default parameters
            this.appKey = appKey;
            this.userId = userId;
            this.pushType = pushType;
            // Defaults when not set: channel "default" and the REAL service zone; all agreements
            // start false.
            this.channel = "default";
            this.serviceZone = ServiceZone.REAL;
            // Country and language default to the device values, read once when the builder is
            // created.
            this.country = DeviceUtils.getCountryCode(context);
            this.language = Locale.getDefault().getLanguage();
        }

        /**
         * Returns the PushParam to use in Push-SDK.
         *
         * @return Push param
         */
        public PushParams build() {
            return new PushParams(this);
        }

        /**
         * Set the channel.
         *
         * @param channel channel
         * @return this instance of Builder
         */
        public Builder setChannel(@NonNull String channel) {
            this.channel = channel;

            return this;
        }

        /**
         * Set the Server Zone.
         *
         * @param serviceZone Server Zone
         * @return this instance of Builder
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;

            return this;
        }

        /**
         * Set the country.
         *
         * @param country country
         * @return this instance of Builder
         */
        public Builder setCountry(@NonNull String country) {
            this.country = country;

            return this;
        }

        /**
         * Set the language.
         *
         * @param language language
         * @return this instance of Builder
         */
        public Builder setLanguage(@NonNull String language) {
            this.language = language;

            return this;
        }

        /**
         * Set the notification reception agreement.
         *
         * @param notificationAgreement the notification reception agreement.
         * @return this instance of Builder
         */
        public Builder setNotificationAgreement(boolean notificationAgreement) {
            isNotificationAgreement = notificationAgreement;

            return this;
        }

        /**
         * Set the advertising information reception agreement.
         *
         * @param adAgreement the advertising information reception agreement.
         * @return this instance of Builder
         */
        public Builder setAdAgreement(boolean adAgreement) {
            isAdAgreement = adAgreement;

            return this;
        }


        /**
         * Set night advertising information reception agreement.
         *
         * @param nightAdAgreement Night advertising information reception agreement.
         * @return this instance of Builder
         */
        public Builder setNightAdAgreement(boolean nightAdAgreement) {
            isNightAdAgreement = nightAdAgreement;

            return this;
        }
    }
}
