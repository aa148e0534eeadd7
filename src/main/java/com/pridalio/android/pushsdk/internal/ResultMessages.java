/*
 * Maps push result codes to the fixed English text used to describe an outcome.
 */
package com.pridalio.android.pushsdk.internal;

import com.pridalio.android.pushsdk.annotations.PushResultCode;

final class ResultMessages {
    /**
     * Each known code has its own message; any other value falls through to the default branch.
     */
    private static String getMessage(@PushResultCode int pushResultCode) {
        switch (pushResultCode) {
            case PushResultCode.ERROR_NONE:
                return "Success";
            case PushResultCode.ERROR_SYSTEM_FAIL:
                return "Fail because of system failure";
            case PushResultCode.ERROR_NETWORK_FAIL:
                return "Fail because of network failure";
            case PushResultCode.ERROR_SERVER_FAIL:
                return "Fail to request to server";
            case PushResultCode.ERROR_ALREADY_IN_PROGRESS:
                return "Already progressing";
            case PushResultCode.ERROR_INVALID_PARAMETERS:
                return "Fail because of invalid parameters";
            case PushResultCode.ERROR_PERMISSION_REQUIRED:
                return "Fail because of permission";
            case PushResultCode.ERROR_PARSE_JSON_FAIL:
                return "Fail because of parsing json";
            default:
                // Unlisted codes produce a message that includes the raw number; for example, code
                // 99 gives "Unknown error code : 99".
                return "Unknown error code : " + pushResultCode;
        }
    }
}
