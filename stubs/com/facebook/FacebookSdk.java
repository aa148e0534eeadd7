// Stand-in for the Facebook SDK's FacebookSdk (the SDK can't be had here): holds the settings and the test account the sign-in stand-in signs in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * The test account that login signs in and "me" describes (a default one until a test sets another); no account
     * while testUserId is null.
     */
    public static String testUserId = "fb-1000";
    public static String testToken = "fb-token-1000";
    public static String testName = "Test Tester";
    public static String testEmail = "tester@example.com";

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
        // Unlike the SDK, this never reads the app id from the manifest.
        if (applicationId == null) {
            throw new FacebookException("The application id must be set before sdkInitialize");
        }
    }
}
