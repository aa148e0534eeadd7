/*
 * Severity values stored in the logLevel field.
 */
package com.pridalio.android.pushsdk.internal.audit;

public enum AuditLogLevel {
    DEBUG, ERROR;
}
