/*
 * Kinds of audit record, written into the logType field.
 */
package com.pridalio.android.pushsdk.internal.audit;

public enum AuditLogType {
    REGISTER, QUERY, ANALYTICS;
}
