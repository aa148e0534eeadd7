/*
 * Connects a push SDK to the Gamebase Pushable interface, so a device can register for push and
 * read back its stored agreement flags. Each public call first checks the settings map with
 * getParameterError. If a check fails, the callback gets INVALID_PARAMETER at once on the calling
 * thread and the SDK is never called. Otherwise the SDK call is posted to the main thread, and
 * each integer result code is turned into a Gamebase error, or no error, by getResultError.
 * registerPush also starts push analytics from the same map, and queryPush unpacks the returned
 * map into a PushConfiguration.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.Map;

public class PushFCMAdapter implements Pushable {
    private static final String TAG = "PushFCMAdapter";
    /**
     * Fully qualified class name, used as the error domain of every GamebaseError this adapter
     * builds.
     */
    private static final String DOMAIN = PushFCMAdapter.class.getName();

    @Override
    public void init() {
        Logger.d(TAG, "init()");
        Logger.d(TAG, "Push FCM Adapter Version: 2.5.0");
        Logger.d(TAG, "TOAST Cloud Push SDK Version: " + PushSdk.getSdkVersion());
    }

    @Override
    public void registerPush(@NonNull final Map<String, Object> settings, @NonNull final Pushable.RegisterPushCallback callback) {
        // mapToString returns an empty string when serialization fails, so this log line cannot
        // throw.
        Logger.d(TAG, "registerPush(" + mapToString(settings) + ")");

        // Validation runs before anything else, so a bad map never reaches analytics or the SDK.
        GamebaseException parameterError = getParameterError(settings);
        if (parameterError != null) {
            callback.onError(parameterError);
            return;
        }

        // Runs on the calling thread before registration is posted, using the activity's
        // application context plus the "analytics_url" and "appKey" settings.
        initPushAnalytics(settings);

        // Posting defers the SDK call even when the caller is already on the main thread, so
        // registerPush returns before any SDK outcome is reported.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Two failure paths reach the callback: the synchronous result code below and the
                // code passed to fire(). If both report an error, onError can be called twice.
                int resultCode = PushSdk.register((String) settings.get("appKey"), (String) settings.get("uid"),
                        new PushSdk.OnRegister() {

                            @Override
                            public void fire(int resultCode) {
                                // Asynchronous outcome: ERROR_NONE maps to null and leads to
                                // onSuccess, and any other code is converted to a
                                // GamebaseException.
                                GamebaseException exception = getResultError(resultCode);
                                if (exception == null) {
                                    Logger.d(TAG, "registerPush() succeeded.");
                                    callback.onSuccess();
                                } else {
                                    callback.onError(exception);
                                }
                            }

                        }, settings);

                // The synchronous return code is checked after register returns; when it is
                // ERROR_NONE nothing is reported here, and the result arrives only through fire.
                GamebaseException errorEvent = getResultError(resultCode);
                if (errorEvent != null) {
                    callback.onError(errorEvent);
                }
            }

        });
    }

    @Override
    public void queryPush(@NonNull final Map<String, Object> settings, @NonNull final Pushable.QueryPushCallback callback) {
        Logger.d(TAG, "queryPush(" + mapToString(settings) + ")");

        GamebaseException parameterError = getParameterError(settings);
        if (parameterError != null) {
            callback.onError(parameterError);
            return;
        }

        // Same main-thread posting as registerPush; no analytics setup is done for a query.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                int resultCode = PushSdk.query((String) settings.get("appKey"), (String) settings.get("uid"),
                        new PushSdk.OnQuery() {

                            @Override
                            public void fire(int resultCode, Map<String, Object> resultMap) {
                                GamebaseException exception = getResultError(resultCode);
                                if (exception == null) {
                                    PushConfiguration pushConfiguration = null;

                                    try {
                                        // A null resultMap throws here and is reported below as
                                        // INVALID_JSON_FORMAT rather than escaping.
                                        Logger.v(TAG, "queryPush data - " + resultMap.toString());

                                        // Each flag defaults to false when its key is absent,
                                        // while a present null or non-Boolean value throws and is
                                        // caught below. Example: {"isAdAgreement": true} gives
                                        // (false, true, false).
                                        boolean isNotificationAgreement = false;
                                        if (resultMap.containsKey("isNotificationAgreement")) {
                                            isNotificationAgreement = (boolean) resultMap.get("isNotificationAgreement");
                                        }

                                        boolean isAdAgreement = false;
                                        if (resultMap.containsKey("isAdAgreement")) {
                                            isAdAgreement = (boolean) resultMap.get("isAdAgreement");
                                        }

                                        boolean isNightAdAgreement = false;
                                        if (resultMap.containsKey("isNightAdAgreement")) {
                                            isNightAdAgreement = (boolean) resultMap.get("isNightAdAgreement");
                                        }

                                        pushConfiguration = new PushConfiguration(isNotificationAgreement, isAdAgreement, isNightAdAgreement);
                                    } catch (Exception e) {
                                        Logger.w(TAG, "queryPush() Exception : " + e.getMessage());
                                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN,
                                                        GamebaseError.INVALID_JSON_FORMAT,
                                                        e.getMessage(),
                                                        e));
                                        return;
                                    }

                                    Logger.d(TAG, "queryPush() succeeded.");
                                    callback.onSuccess(pushConfiguration);
                                } else {
                                    callback.onError(exception);
                                }
                            }

                        }, settings);

                // Synchronous failure check, as in registerPush.
                GamebaseException errorEvent = getResultError(resultCode);
                if (errorEvent != null) {
                    callback.onError(errorEvent);
                }
            }

        });
    }

    /**
     * The do/while(false) lets each check break at the first failure, so only one message is
     * reported. The checks run in this order: settings, appKey, activity, pushType, keys for that
     * type, then the three agreement flags.
     */
    private GamebaseException getParameterError(@NonNull final Map<String, Object> settings) {
        String message = null;

        do {
            if (settings == null) {
                message = "Settings are null";
                break;
            }

            if (TextUtils.isEmpty((String) settings.get("appKey"))) {
                message = "AppKey is empty";
                break;
            }

            if (settings.get("activity") == null) {
                message = "Activity is null";
                break;
            }

            String pushType = (String) settings.get("pushType");
            if (TextUtils.isEmpty(pushType)) {
                message = "PushType is empty";
                break;
            } else if (pushType.equalsIgnoreCase("GCM")) {
                if (TextUtils.isEmpty((String) settings.get("senderId"))) {
                    message = "SenderId is empty";
                    break;
                }
            } else if (pushType.equalsIgnoreCase("TENCENT")) {
                if (TextUtils.isEmpty((String) settings.get("accessId"))) {
                    message = "AccessId is empty";
                    break;
                }

                if (TextUtils.isEmpty((String) settings.get("accessKey"))) {
                    message = "AccessKey is empty";
                    break;
                }
            }

            // The agreement flags are only checked for presence, not for type or value.
            if (settings.get("isNotificationAgreement") == null) {
                message = "AgreeNotification is null";
                break;
            }

            if (settings.get("isAdAgreement") == null) {
                message = "AdAgreement is null";
                break;
            }

            if (settings.get("isNightAdAgreement") == null) {
                // Last check, so no break is needed: the loop ends here either way.
                message = "NightAdAgreement is null";
            }
        } while (false);

        if (message != null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    GamebaseError.INVALID_PARAMETER,
                    message);
        }

        return null;
    }

    /**
     * ALREADY_IN_PROGRESS gets its own Gamebase code, the other listed failures share
     * PUSH_EXTERNAL_LIBRARY_ERROR, and unlisted codes become PUSH_UNKNOWN_ERROR. The raw SDK code
     * is kept in a nested exception with domain "TCPushSDK". Example: ERROR_NETWORK_FAIL gives
     * PUSH_EXTERNAL_LIBRARY_ERROR with the message "ERROR_NETWORK_FAIL".
     */
    private GamebaseException getResultError(int resultCode) {
        if (resultCode == PushSdk.ERROR_NONE) {
            return null;
        }

        int errorCode;
        String errorMessage;
        switch (resultCode) {
            case PushSdk.ERROR_SYSTEM_FAIL:
                errorCode = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                errorMessage = "ERROR_SYSTEM_FAIL";
                break;
            case PushSdk.ERROR_NETWORK_FAIL:
                errorCode = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                errorMessage = "ERROR_NETWORK_FAIL";
                break;
            case PushSdk.ERROR_SERVER_FAIL:
                errorCode = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                errorMessage = "ERROR_SERVER_FAIL";
                break;
            case PushSdk.ERROR_ALREADY_IN_PROGRESS:
                errorCode = GamebaseError.PUSH_ALREADY_IN_PROGRESS_ERROR;
                errorMessage = "ERROR_ALREADY_IN_PROGRESS";
                break;
            case PushSdk.ERROR_INVALID_PARAMETERS:
                errorCode = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                errorMessage = "ERROR_INVALID_PARAMETERS";
                break;
            case PushSdk.ERROR_PERMISSION_REQUIRED:
                errorCode = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                errorMessage = "ERROR_PERMISSION_REQUIRED";
                break;
            case PushSdk.ERROR_PARSE_JSON_FAIL:
                errorCode = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
                errorMessage = "ERROR_PARSE_JSON_FAIL";
                break;
            default:
                errorCode = GamebaseError.PUSH_UNKNOWN_ERROR;
                errorMessage = "UNKNOWN_ERROR";
                break;
        }
        Logger.w(TAG, "TCPush SDK Error : " + errorMessage);

        return GamebaseError.newErrorWithAppendMessage(DOMAIN,
                errorCode,
                errorMessage,
                new GamebaseException("TCPushSDK", resultCode, errorMessage));
    }

    /**
     * Quietly does nothing when settings or activity is null; analyticsUrl is passed on even when
     * it is null.
     */
    private void initPushAnalytics(@Nullable final Map<String, Object> settings) {
        Logger.d(TAG, "initPushAnalytics()");

        if (settings == null) {
            return;
        }

        final Activity activity = (Activity) settings.get("activity");
        if (activity == null) {
            return;
        }

        String analyticsUrl = (String) settings.get("analytics_url");
        String appKey = (String) settings.get("appKey");

        Logger.v(TAG, "PushAnalytics.initialize(" + analyticsUrl + ", " + appKey + ")");
        PushAnalytics.initialize(activity.getApplicationContext(), analyticsUrl, appKey);
    }

    /**
     * Used only for log text, so serialization failures are logged and swallowed.
     */
    private static String mapToString(Map<String, Object> map) {
        String string = "";
        try {
            string = JsonUtil.toJSONString(map);
        } catch (Exception e) {
            Logger.w(TAG, "Can't parse map to json string : " + e.getMessage());
        }

        return string;
    }

}
