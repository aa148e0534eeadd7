/*
 * Opens the URL carried by a notification action, preferring matching broadcast receivers in this
 * app over activities, and then dismisses the notification.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.List;

public final class UrlActionHandler implements NotificationActionHandler {

    private static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        return context.getPackageManager().queryBroadcastReceivers(intent, 0);
    }

    private static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    @Override
    public final void handle(@NonNull Context context, @NonNull NotificationAction action) {
        String url = action.getParameter(ActionParameterKey.URL);
        // With no URL the method returns without opening anything and without cancelling the
        // notification.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets startActivity work from a Context that is not an Activity, such as a receiver.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final List<ResolveInfo> receivers = queryReceivers(context, sendIntent);
        final List<ResolveInfo> activities = queryActivities(context, sendIntent);

        if (receivers.size() > 0) {
            for (ResolveInfo info : receivers) {
                try {
                    // Receivers whose classes cannot be loaded in this process, such as those of
                    // other apps, throw ClassNotFoundException and are skipped. Each loadable one
                    // receives the action itself, retargeted to that class with the URL as its
                    // data.
                    Class clazz = Class.forName(info.activityInfo.name);

                    Intent intent = action.setClass(context, clazz).setData(Uri.parse(url));
                    context.sendBroadcast(intent);
                } catch (ClassNotFoundException ex) {
                    // Nothing to do
                }
            }
        } else if (activities.size() > 0) {
            // Reached only when no receiver of any kind matched the intent.
            context.startActivity(sendIntent);
        } else {
            PushLogger.logErrorMessage("URL[" + url + "] cannot open activity or receiver");
        }

        NotificationManagerCompat.from(context).cancel(action.notificationId);
    }
}
