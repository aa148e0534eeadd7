package com.pridalio.android.pushsdk.internal;

import com.pridalio.android.pushsdk.annotations.PushResultCode;

final class ResultMessages {
    /**
     * Codes outside 0 to 7 still get a message that includes the number.
     */
    private static String getMessage(@PushResultCode int pushResultCode) {
        switch (pushResultCode) {
            case 0:
                return "Success";
            case 1:
                return "Fail because of system failure";
            case 2:
                return "Fail because of network failure";
            case 3:
                return "Fail to request to server";
            case 4:
                return "Already progressing";
            case 5:
                return "Fail because of invalid parameters";
            case 6:
                return "Fail because of permission";
            case 7:
                return "Fail because of parsing json";
            default:
                return "Unknown error code : " + pushResultCode;
        }
    }
}
