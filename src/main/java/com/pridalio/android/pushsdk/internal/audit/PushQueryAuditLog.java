/*
 * Audit record for a query to the push server, holding the request URL and, optionally, the
 * response body. Its success and failure texts are fixed strings.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.PushParams;

import org.json.JSONObject;

public final class PushQueryAuditLog extends AuditLog {
    private static final String SUCCESS_MESSAGE = "Successfully queried to push server";
    private static final String FAILURE_MESSAGE = "Failed to query to push server";

    public PushQueryAuditLog(PushParams pushParams, String deviceToken, String requestUrl) {
        super(pushParams.getContext(), deviceToken, pushParams.getAppKey(),
                pushParams.getUserId(), AuditLogType.QUERY);

        // Stored at construction, so every query record carries the URL; a null URL is skipped by
        // put.
        put(AuditLogKeys.REQUEST_URL, requestUrl);
    }

    private void setRequestUrl(String requestUrl) {
        put(AuditLogKeys.REQUEST_URL, requestUrl);
    }

    public final void setResponseBody(JSONObject responseBody) {
        // responseBody must be non-null because toString is called on it.
        put(AuditLogKeys.RESPONSE_BODY, responseBody.toString());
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
