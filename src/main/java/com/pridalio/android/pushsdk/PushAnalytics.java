package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

/**
 * Push MessageAnalytics
 */
public class PushAnalytics {

    /**
     * Initializing Push.
     *
     * @param context  Context
     * @param url      Analytics server URL
     * @param appKey   App key
     * @return If successful it will return true if failed it will return false
     * @deprecated
     */
    @Deprecated
    public static boolean initialize(@NonNull Context context, @NonNull String url, @NonNull String appKey) {
        // Forwards to PushAnalyticsCore; this class only keeps the old public entry points.
        return PushAnalyticsCore.initialize(context, url, appKey);
    }

    /**
     * Verify that Push has been initialized.
     *
     * @param context Context
     * @return true if initialization has succeeded, False if otherwise
     *
     * @deprecated
     */
    @Deprecated
    public static boolean isInitialize(Context context) {
        return PushAnalyticsCore.isInitialized(context);
    }

    /**
     * Creates a new Intent for the given Activity that carries the data for the opened event.
     * User may need to specify proper flags to a returned intent before calling startActivity.
     *
     * <pre class="prettyprint">
     * Intent intent = PushAnalytics.newIntentForOpenedEvent(context, activityClass, bundle);
     * intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     * startActivity(intent);
     * </pre>
     *
     * @param context           Context
     * @param activityClass     Activity
     * @param bundle {@link ToastPushMessage} bundle
     * @return Intent
     */
    public static Intent newIntentForOpenedEvent(@NonNull Context context, @NonNull Class<? extends Activity> activityClass, @NonNull Bundle bundle) {
        // Builds a launch intent for the activity with the message data attached for the opened
        // event.
        return PushAnalyticsCore.createReceiptIntent(context, activityClass, bundle);
    }

    /**
     * Adding ToastPush extra to the requested Intent.
     *
     * @param intent Intent to extend
     * @param bundle {@link ToastPushMessage} bundle
     * @return Intent
     */
    public static Intent newIntentForOpenedEvent(@NonNull Intent intent, @NonNull Bundle bundle) {
        // Attaches the same data to an intent the caller already built, for when the caller picks
        // the target or flags.
        return PushAnalyticsCore.attachReceiptExtras(intent, bundle);
    }

    /**
     * Launching Intent Analytics.
     *
     * @param context Context
     * @param intent  Intent
     */
    public static void onOpened(@NonNull Context context, @Nullable Intent intent) {
        // The intent may be null.
        PushAnalyticsCore.onOpened(context, intent);
    }

    /**
     * Receive Analytics.
     *
     * @param context Context
     * @param extras  Intent bundle
     */
    public static void onReceived(@NonNull Context context, @NonNull Bundle extras) {
        PushAnalyticsCore.onReceived(context, extras);
    }


    /**
     * Assign HTTP timeout.
     *
     * @param timeUnit Time unit of the timeout
     * @param timeout Timeout value
     */
    public static void setSendTimeout(TimeUnit timeUnit, long timeout) {
        PushAnalyticsCore.setTimeout(timeUnit, timeout);
    }
}
