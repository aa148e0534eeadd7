/*
 * Builds an analytics audit log that records an event name, a message id and a payload, and it has
 * no device token or user id. The event name is kept in a field so that the success and failure
 * messages can include it.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public final class AnalyticsEventAuditLog extends AuditLog {
    private static final String EVENT_MESSAGE_FORMAT = "Event has occurred: %s";

    private String eventName;
    private String messageId;
    private Context context;
    private String appKey;

    private AnalyticsEventAuditLog(Context context, String appKey) {
        // A null device token and a null user id make the base class leave those two fields out of
        // the JSON.
        super(context, null, appKey, null, AuditLogType.ANALYTICS);
        this.context = context;
        this.appKey = appKey;
    }

    private void setEventPayload(String messageId, String event, JSONObject payload) {
        this.eventName = event;
        put(AuditLogKeys.EVENT, event);
        this.messageId = messageId;
        put(AuditLogKeys.MESSAGE_ID, messageId);
        // payload must be non-null because toString is called on it.
        put(AuditLogKeys.PAYLOAD, payload.toString());
    }

    private void setPayload(JSONObject payload) {
        put(AuditLogKeys.PAYLOAD, payload.toString());
    }

    private void setEventName(String event) {
        this.eventName = event;
        put(AuditLogKeys.EVENT, event);
    }

    private void setMessageId(String messageId) {
        this.messageId = messageId;
        put(AuditLogKeys.MESSAGE_ID, messageId);
    }

    private Context getContext() {
        return context;
    }

    private String getAppKey() {
        return appKey;
    }

    private String getEventName() {
        return eventName;
    }

    private String getMessageId() {
        return messageId;
    }

    @Override
    protected String getSuccessMessage() {
        // The success and failure messages share one format; for example, event "open" gives
        // "Event has occurred: open", and an unset name gives "(null)".
        return String.format(EVENT_MESSAGE_FORMAT, eventName != null ? eventName : "(null)");
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        return String.format(EVENT_MESSAGE_FORMAT, eventName != null ? eventName : "(null)");
    }
}
