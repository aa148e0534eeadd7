/*
 * Holds the JSON field names used by audit log records. AuditLog writes the common fields, and its
 * subclasses add the request, response, token and event fields.
 */
package com.pridalio.android.pushsdk.internal.audit;

public final class AuditLogKeys {
    public static final String PROJECT_NAME = "projectName";
    public static final String PROJECT_VERSION = "projectVersion";
    public static final String LOG_VERSION = "logVersion";
    public static final String LOG_SOURCE = "logSource";
    public static final String LOG_TYPE = "logType";
    /**
     * Set only at send time, through setLogLevel.
     */
    public static final String LOG_LEVEL = "logLevel";
    /**
     * Holds the message with a "[Success]" or "[Fail]" prefix.
     */
    public static final String BODY = "body";
    public static final String OS = "os";
    public static final String OS_VERSION = "osVersion";
    public static final String CARRIER = "carrier";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String LANGUAGE_CODE = "languageCode";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String APP_ID = "appId";
    public static final String APP_KEY = "appKey";
    public static final String USER_ID = "userId";
    /**
     * Filled by setErrorMessage; SendEventAuditLog stores a full stack trace here.
     */
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String REQUEST_URL = "requestUrl";
    public static final String REQUEST_BODY = "requestBody";
    public static final String RESPONSE_BODY = "responseBody";
    /**
     * Written only when the previous token is non-empty.
     */
    public static final String OLD_TOKEN = "oldToken";
    public static final String EVENT = "event";
    public static final String MESSAGE_ID = "messageId";
    public static final String PAYLOAD = "payload";

    private AuditLogKeys() {

    }
}
