/*
 * Base class for audit log records, each of which is a flat JSON object of string fields. The
 * constructor fills the fields common to every record: SDK identity, OS, carrier, locale, device
 * model and id, app id and key, plus the token and user id when given. Subclasses add their own
 * fields through put and supply the success and failure text. AuditLogSender then sets the level
 * and the failure body before posting json.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.DeviceUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuditLog {

    private static final String PROJECT_NAME = "YOUR_LOG_PROJECT_KEY";
    private static final String PROJECT_VERSION = "1.7.0";
    private static final String LOG_VERSION = "v2";
    private static final String LOG_SOURCE = "push-sdk";
    private static final String OS = "Android";

    /**
     * Package-private so that AuditLogSender can post it directly.
     */
    JSONObject json;

    @NonNull
    protected abstract String getSuccessMessage();

    @Nullable
    protected abstract String getFailureMessage();

    protected AuditLog(@NonNull Context context,
                       @Nullable String deviceToken,
                       @NonNull String appKey,
                       @Nullable String userId,
                       @NonNull AuditLogType logType) {
        json = new JSONObject();
        putField(json, AuditLogKeys.PROJECT_NAME, PROJECT_NAME);
        putField(json, AuditLogKeys.PROJECT_VERSION, PROJECT_VERSION);
        putField(json, AuditLogKeys.LOG_VERSION, LOG_VERSION);
        putField(json, AuditLogKeys.LOG_SOURCE, LOG_SOURCE);
        putField(json, AuditLogKeys.LOG_TYPE, logType.toString());
        putField(json, AuditLogKeys.OS, OS);
        putField(json, AuditLogKeys.OS_VERSION, Build.VERSION.RELEASE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony service is unavailable, an empty carrier string is stored instead.
        putField(json, AuditLogKeys.CARRIER, telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName());
        putField(json, AuditLogKeys.COUNTRY_CODE, DeviceUtils.getCountryCode(context));
        putField(json, AuditLogKeys.LANGUAGE_CODE, Locale.getDefault().getLanguage());
        putField(json, AuditLogKeys.DEVICE_MODEL, Build.MODEL);
        putField(json, AuditLogKeys.DEVICE_ID, DeviceUtils.getDeviceId(context));
        // Optional fields are left out of the JSON entirely, not written as null.
        if (deviceToken != null) {
            putField(json, AuditLogKeys.DEVICE_TOKEN, deviceToken);
        }
        putField(json, AuditLogKeys.APP_ID, context.getPackageName());
        putField(json, AuditLogKeys.APP_KEY, appKey);
        if (userId != null) {
            putField(json, AuditLogKeys.USER_ID, userId);
        }
    }

    private static JSONObject putField(JSONObject jsonObject, String key, String value) {
        if (jsonObject == null) {
            return null;
        }
        // A null key or value is ignored, so a null never reaches the JSON and any value already
        // stored under that key is kept.
        if (key == null || value == null) {
            return jsonObject;
        }

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            // A JSONException is only logged, and the field is left unset.
            PushLogger.logError("Fail to put elements to JSON", e);
        }
        return jsonObject;
    }

    private void setProjectName(String projectName) {
        putField(json, AuditLogKeys.PROJECT_NAME, null);
        putField(json, AuditLogKeys.PROJECT_NAME, projectName);
    }

    private void setSuccessBody(String message) {
        putField(json, AuditLogKeys.BODY, String.format("[Success] %s", message));
    }

    private JSONObject getJson() {
        return json;
    }

    private void setFailureBody(String message) {
        putField(json, AuditLogKeys.BODY, String.format("[Fail] %s", message));
    }

    /**
     * Subclasses go through this method, so the same null-skipping rule applies to every subclass
     * field.
     */
    protected final void put(String key, String field) {
        putField(json, key, field);
    }

    final void applyFailure() {
        String message = getFailureMessage();
        // A subclass that returns a null failure message leaves the body field unset.
        if (message == null) {
            return;
        }
        // For example, the failure message "x" is stored as "[Fail] x".
        putField(json, AuditLogKeys.BODY, String.format("[Fail] %s", message));
    }

    final void setLogLevel(AuditLogLevel logLevel) {
        putField(json, AuditLogKeys.LOG_LEVEL, logLevel.toString());
    }

    public final void setErrorMessage(String message) {
        put(AuditLogKeys.ERROR_MESSAGE, message);
    }

}
