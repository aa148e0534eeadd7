/*
 * Request behind both the one-off and the scheduled status checks; it hands the base request a
 * retry limit of 0.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class GetLaunchingStatusRequest extends LaunchingRequest {

    public static final String METHOD_NAME = "getLaunchingStatus";

    public GetLaunchingStatusRequest(String userId, long lastCheckedNoticeTime, @NonNull String serverApiVersion, @NonNull String applicationId, @Nullable final String sessionToken) {
        super(METHOD_NAME, userId, lastCheckedNoticeTime, serverApiVersion, applicationId, sessionToken, 0);
    }
}
