/*
 * Checks registration arguments in a fixed order: appKey, uid, the options map, its "activity"
 * entry, and then the keys needed by the push type. The first failed check logs the parameter name
 * and returns false, so later checks are skipped.
 */
package com.pridalio.android.pushsdk.internal;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.constant.DefaultValueConstatns;

import java.util.Map;

public final class RegistrationValidator {

    private RegistrationValidator() {
    }

    private static void logInvalidParameter(String paramName) {
        PushLogger.logErrorMessage("register,invalid,parameter=" + paramName);
    }

    public static boolean validateRegistration(String appKey, String uid, Map<String, Object> options) {
        if (TextUtils.isEmpty(appKey)) {
            logInvalidParameter("appKey");
            return false;
        }

        if (TextUtils.isEmpty(uid)) {
            // The log names the parameter "userId" even though the argument is uid.
            logInvalidParameter("userId");
            return false;
        }

        if (options == null) {
            PushLogger.logErrorMessage("options is null!");
            return false;
        }

        // An absent "activity" key and a key mapped to null are both rejected.
        if (!options.containsKey("activity") || options.get("activity") == null) {
            logInvalidParameter("activity");
            return false;
        }

        String pushType = DefaultValueConstatns.DEFAULT_PUSH_TYPE;
        if (options.containsKey("pushType")) {
            pushType = (String) options.get("pushType");
        }

        // The comparison is case-sensitive, so "gcm" or "tencent" fall through to the unsupported
        // branch; TENCENT only checks that both keys are present, and their values may be empty.
        if (pushType.equals("TENCENT")) {
            if (!options.containsKey("accessKey")) {
                logInvalidParameter("accessKey");
                return false;
            }
            if (!options.containsKey("accessId")) {
                logInvalidParameter("accessId");
                return false;
            }
        } else if (pushType.equals("GCM") || pushType.equals("GCM")) {
            // GCM needs a non-empty senderId, so a key mapped to "" or null fails here.
            if (!options.containsKey("senderId") || TextUtils.isEmpty((String) options.get("senderId"))) {
                logInvalidParameter("senderId");
                return false;
            }
        } else if (!pushType.equals("ADM")) {
            PushLogger.logErrorMessage(pushType + " is not supported the push type!");
            return false;
        }

        return true;
    }

    private static boolean validateArguments(String appKey, String userId, Map<String, Object> options) {
        return validateRegistration(appKey, userId, options);
    }

    private static boolean validateOptions(String appKey, String userId, Map<String, Object> options) {
        return validateRegistration(appKey, userId, options);
    }
}
