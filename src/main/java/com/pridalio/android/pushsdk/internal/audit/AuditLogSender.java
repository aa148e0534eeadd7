/*
 * Posts audit log records as JSON to a fixed logging endpoint. Each send is asynchronous, and the
 * result is only written to the log; nothing is returned or retried.
 */
package com.pridalio.android.pushsdk.internal.audit;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.http.RequestSender;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.PushLogger;

public final class AuditLogSender {
    private static final String LOG_URL = "https://api-logncrash.cloud.pridalio.com/v2/log";

    private AuditLogSender() {

    }

    public static void send(AuditLog auditLog) {
        // Every record is sent with ERROR level and a failure body, whatever its outcome;
        // applyFailure overwrites any body that was set earlier.
        auditLog.setLogLevel(AuditLogLevel.ERROR);
        auditLog.applyFailure();

        // Each send creates a new sender with a 15-second timeout.
        RequestSender sender = new RequestSender(LOG_URL, TimeUnit.SECONDS, 15.0);
        sender.postAsync(auditLog.json, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse.ResponseHeader header, JSONObject json) {
                // Reports only whether the response was successful; the response JSON is not used.
                PushLogger.logDebug("audit,success,isSuccessful=" + header.successful);
            }

            @Override
            public void onFailure(int errCode, final Throwable t) {
                PushLogger.logError("audit,failure,exception=" + t.getMessage(), t);
            }
        });

    }
}
