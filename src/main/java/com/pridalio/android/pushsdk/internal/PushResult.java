/*
 * Base class for SDK results, storing a PushResultCode with a fixed English message. The
 * constructor chooses the message once from the code, and later calls read the stored values.
 * isSuccessful is true only for ERROR_NONE.
 */
package com.pridalio.android.pushsdk.internal;

import com.pridalio.android.pushsdk.annotations.PushResultCode;

/**
 * The abstract result of push.
 */
public abstract class PushResult {

    @PushResultCode
    private int code;
    private String message;

    private static final ResultMessages MESSAGE_CONVERTER = new ResultMessages();

    protected PushResult(@PushResultCode int code) {
        this.code = code;
        String resultMessage;
        // Switch case labels must be compile-time constants, so every PushResultCode value matched
        // here is one; any code not listed, such as 99, gets "Unknown error code : 99".
        switch (code) {
            case PushResultCode.ERROR_NONE:
                resultMessage = "Success";
                break;
            case PushResultCode.ERROR_SYSTEM_FAIL:
                resultMessage = "Fail because of system failure";
                break;
            case PushResultCode.ERROR_NETWORK_FAIL:
                resultMessage = "Fail because of network failure";
                break;
            case PushResultCode.ERROR_SERVER_FAIL:
                resultMessage = "Fail to request to server";
                break;
            case PushResultCode.ERROR_ALREADY_IN_PROGRESS:
                resultMessage = "Already progressing";
                break;
            case PushResultCode.ERROR_INVALID_PARAMETERS:
                resultMessage = "Fail because of invalid parameters";
                break;
            case PushResultCode.ERROR_PERMISSION_REQUIRED:
                resultMessage = "Fail because of permission";
                break;
            case PushResultCode.ERROR_PARSE_JSON_FAIL:
                resultMessage = "Fail because of parsing json";
                break;
            default:
                resultMessage = "Unknown error code : " + code;
                break;
        }
        this.message = resultMessage;
    }

    /**
     * Get 결과 codes.
     *
     * @return the codes
     */
    @PushResultCode
    public int getCode() {
        return code;
    }

    /**
     * Get 결과 message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Is successful boolean.
     *
     * @return the boolean
     */
    public boolean isSuccessful() {
        return code == PushResultCode.ERROR_NONE;
    }

    @Override
    public String toString() {
        // With code 99 this gives {code=99, message='Unknown error code : 99'}.
        return "{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
