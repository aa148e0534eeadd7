// Stand-in for the Facebook SDK's FacebookSdk (the SDK can't be had here): holds the settings and the test account the sign-in stand-in signs in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The test account that login signs in and "me" describes; no account while testUserId is null. */
    public static String testUserId;
    public static String testToken;
    public static String testName;
    public static String testEmail;

    private static String applicationId;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setIsDebugEnabled(boolean enabled) {
        // The stand-in has no SDK log to switch.
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            throw new FacebookException("The application id must be set before sdkInitialize");
        }
    }
}
