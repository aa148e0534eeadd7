/*
 * Analytics audit record for sending an event. The Builder gathers the context, app key, event
 * name, message-id source and request body, plus an optional response and error. build then
 * creates the record, adds the event and message id, and attaches the bodies and an error stack
 * trace. The event name kept on the record is used in both the success and failure messages.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.util.JsonUtils;
import com.pridalio.android.pushsdk.util.StackTraces;

import org.json.JSONObject;

public final class SendEventAuditLog extends AuditLog {

    private static final String SUCCESS_MESSAGE_FORMAT = "Successfully sent event: %s";
    private static final String FAILURE_MESSAGE_FORMAT = "Failed to send event: %s";

    /**
     * Set only by recordEvent; until then the messages show "(null)".
     */
    private String eventName;

    public SendEventAuditLog(Context context, String appKey) {
        super(context, null, appKey, null, AuditLogType.ANALYTICS);
    }

    /**
     * All five arguments are required because build converts the request body to a string and
     * derives the message id from messageIdSource.
     */
    public static Builder newBuilder(@NonNull Context context, @NonNull String appKey, @NonNull String eventName,
                                  @NonNull String messageIdSource, @NonNull JSONObject requestBody) {
        return new Builder(context, appKey, eventName, messageIdSource, requestBody);
    }

    @Override
    protected String getSuccessMessage() {
        return String.format(SUCCESS_MESSAGE_FORMAT, eventName != null ? eventName : "(null)");
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        return String.format(FAILURE_MESSAGE_FORMAT, eventName != null ? eventName : "(null)");
    }

    private void setRequestBody(JSONObject requestBody) {
        put(AuditLogKeys.REQUEST_BODY, requestBody.toString());
    }

    private void setResponseBody(JSONObject responseBody) {
        put(AuditLogKeys.RESPONSE_BODY, responseBody.toString());
    }

    /**
     * Stores the name both on the object, for the message text, and in the JSON; a null message id
     * is skipped by put.
     */
    private void recordEvent(String messageId, String eventName) {
        this.eventName = eventName;
        put(AuditLogKeys.EVENT, eventName);
        put(AuditLogKeys.MESSAGE_ID, messageId);
    }

    public static final class Builder {
        private Context context;
        private String appKey;
        private String eventName;
        private String messageIdSource;
        private JSONObject requestBody;
        /**
         * Left null when no response arrived; build then records no response body.
         */
        public JSONObject responseBody;
        /**
         * When set, build stores the full stack trace of this error as the record's error message.
         */
        public Throwable error;

        /**
         * Builder for {@link SendEventAuditLog}.
         *
         * @param context         Valid context
         * @param appKey          Application key
         * @param eventName       Event name
         * @param messageIdSource Source of messageId
         * @param requestBody     Request body
         */
        public Builder(@NonNull Context context, @NonNull String appKey, @NonNull String eventName,
                       @NonNull String messageIdSource, @NonNull JSONObject requestBody) {
            this.context = context;
            this.appKey = appKey;
            this.eventName = eventName;
            this.messageIdSource = messageIdSource;
            this.requestBody = requestBody;
        }

        /**
         * Records throwable.
         *
         * @param t Throwable
         * @return this builder
         */
        private Builder setError(Throwable t) {
            this.error = t;
            return this;
        }

        /**
         * Records response body.
         *
         * @param responseBody Response body from api server
         * @return this builder
         */
        private Builder setResponse(JSONObject responseBody) {
            this.responseBody = responseBody;
            return this;
        }

        /**
         * Builds the audit log.
         *
         * @return Builds the audit log.
         */
        public SendEventAuditLog build() {
            // The record has no device token or user id, so the base class leaves those fields
            // out.
            SendEventAuditLog auditLog = new SendEventAuditLog(context, appKey);
            // The message id is derived from messageIdSource by JsonUtils.getMessageId, not passed
            // in directly.
            auditLog.recordEvent(JsonUtils.getMessageId(messageIdSource), eventName);
            auditLog.setRequestBody(requestBody);
            if (responseBody != null) {
                auditLog.setResponseBody(responseBody);
            }
            if (error != null) {
                // The stack trace text, not only the exception message, goes into the errorMessage
                // field.
                auditLog.setErrorMessage(StackTraces.stackTraceToString(error));
            }
            return auditLog;
        }
    }
}
