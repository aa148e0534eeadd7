/*
 * Audit record for registering a device token with the push server, holding the request and
 * response bodies and any earlier token. Its messages are fixed strings.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.PushParams;

import org.json.JSONObject;

public final class PushRegisterAuditLog extends AuditLog {
    private static final String SUCCESS_MESSAGE = "Successfully registered with push server";
    private static final String FAILURE_MESSAGE = "Failed to register with push server";

    public PushRegisterAuditLog(PushParams pushParams, String deviceToken) {
        super(pushParams.getContext(), deviceToken, pushParams.getAppKey(),
                pushParams.getUserId(), AuditLogType.REGISTER);
    }

    @Override
    protected String getSuccessMessage() {
        return SUCCESS_MESSAGE;
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        return FAILURE_MESSAGE;
    }

    public final void setRequestBody(@NonNull JSONObject requestBody) {
        put(AuditLogKeys.REQUEST_BODY, requestBody.toString());
    }

    public final void setResponseBody(@NonNull JSONObject responseBody) {
        put(AuditLogKeys.RESPONSE_BODY, responseBody.toString());
    }

    public final void setOldToken(@Nullable String oldToken) {
        // A null or empty old token is not recorded, so the field appears only when a previous
        // token existed.
        if (!TextUtils.isEmpty(oldToken)) {
            put(AuditLogKeys.OLD_TOKEN, oldToken);
        }
    }
}
