/*
 * Request for the full launching data, which hands the base request a retry limit of 10; the
 * status request hands it 0.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class GetLaunchingRequest extends LaunchingRequest {
    private final static int RETRY_COUNT_MAX = 10;

    public static final String METHOD_NAME = "getLaunching";

    public GetLaunchingRequest(String userId, long lastCheckedNoticeTime, @NonNull String serverApiVersion, @NonNull String applicationId, @Nullable final String sessionToken) {
        super(METHOD_NAME, userId, lastCheckedNoticeTime, serverApiVersion, applicationId, sessionToken, RETRY_COUNT_MAX);
    }
}
