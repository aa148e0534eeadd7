/*
 * Names of the SDK's SharedPreferences file and the keys stored in it.
 */
package com.pridalio.android.pushsdk.constant;

public final class PreferenceKeys {

    /**
     * NotificationHelper opens the SharedPreferences file with this name and builds its default
     * receiver action string from it.
     */
    public static final String SDK_PREFIX = "toast.pushsdk";

    /**
     * NotificationHelper reads the value under this key and uses it as the notification channel
     * id.
     */
    public static final String APP_KEY = "appKey";
    public static final String UID = "uid";
    public static final String TOKEN = "token";
    public static final String OLD_TOKEN = "oldToken";
    public static final String TIMEZONE_ID = "timezoneId";
    public static final String DEVICE_ID = "deviceId";
}
