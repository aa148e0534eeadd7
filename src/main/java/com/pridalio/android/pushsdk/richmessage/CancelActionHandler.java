/*
 * Handles a DISMISS action by cancelling the notification whose id the action carries, using the
 * notification manager of the given context.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

public final class CancelActionHandler implements NotificationActionHandler {

    @Override
    public final void handle(@NonNull Context context, @NonNull NotificationAction action) {
        NotificationManagerCompat.from(context).cancel(action.notificationId);
    }
}
