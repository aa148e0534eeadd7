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
        // Codes 0 to 7 line up with the error codes AsyncHttpTask produces (1, 2, 3, 7); any other
        // value still builds, with an "Unknown" message.
        switch (code) {
            case 0:
                resultMessage = "Success";
                break;
            case 1:
                resultMessage = "Fail because of system failure";
                break;
            case 2:
                resultMessage = "Fail because of network failure";
                break;
            case 3:
                resultMessage = "Fail to request to server";
                break;
            case 4:
                resultMessage = "Already progressing";
                break;
            case 5:
                resultMessage = "Fail because of invalid parameters";
                break;
            case 6:
                resultMessage = "Fail because of permission";
                break;
            case 7:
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
        // Only code 0 means success, no matter what the message says.
        return code == 0;
    }

    @Override
    public String toString() {
        return "{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
