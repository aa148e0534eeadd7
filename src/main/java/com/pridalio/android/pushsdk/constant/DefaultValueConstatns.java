/*
 * Default values for server addresses, timeout, push type, locale and channel; only
 * DEFAULT_PUSH_TYPE's use appears here, in RegistrationValidator.
 */
package com.pridalio.android.pushsdk.constant;

public class DefaultValueConstatns {

    /**
     * The private constructor keeps this holder of static constants from being instantiated.
     */
    private DefaultValueConstatns() {
    }

    public static final String DEFAULT_SERVER_URL = "https://api-push.pushcloud.example";
    public static final double DEFAULT_TIMEOUT = 30.0;
    /**
     * RegistrationValidator falls back to this push type when the options map has no "pushType"
     * key.
     */
    public static final String DEFAULT_PUSH_TYPE = "GCM";
    public static final String DEFAULT_ANALYTICS_SERVER_URL = "https://collector-push.pushcloud.example";
    public static final String DEFAULT_COUNTRY = "US";
    public static final String DEFAULT_LANGUAGE = "en";
    public static final String DEFAULT_CHANNEL = "default";
}
