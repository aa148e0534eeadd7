/*
 * Handles a notification action by opening the app's launcher activity and then removing the
 * notification the action came from.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

public final class AppLaunchActionHandler implements NotificationActionHandler {

    @Override
    public final void handle(@NonNull Context context, @NonNull NotificationAction action) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app without a launcher activity has nothing to open.
        if (intent != null) {
            context.startActivity(intent);
        }

        // This runs whether or not an activity was started, so the tapped notification is
        // dismissed either way.
        NotificationManagerCompat.from(context).cancel(action.notificationId);
    }
}
