/*
 * Audit record for registering with the system notification service. It carries the app key and
 * user id but no device token, and its messages are fixed strings.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.PushParams;

public final class SystemRegisterAuditLog extends AuditLog {
    private static final String SUCCESS_MESSAGE = "Successfully registered with system notifications";
    private static final String FAILURE_MESSAGE = "Failed to register with system notifications";

    public SystemRegisterAuditLog(PushParams pushParams) {
        // The null device token keeps the deviceToken field out of this record.
        super(pushParams.getContext(), null, pushParams.getAppKey(),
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
}
