/*
 * Contract for reacting to a notification button action a receiver has decoded.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.support.annotation.NonNull;

public interface NotificationActionHandler {

    void handle(@NonNull Context context, @NonNull NotificationAction action);
}
