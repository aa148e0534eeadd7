package com.pridalio.android.pushsdk.internal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.NotificationConverter;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.ToastPushMessage;
import com.pridalio.android.pushsdk.constant.PreferenceKeys;
import com.pridalio.android.pushsdk.util.PackageUtils;

/**
 * The helper class to create and show a notification.
 */
public final class NotificationHelper {

    // The constants for notifications
    private static final int OPENED_NOTIFICATION_ID = 0;
    /**
     * Fixed IDs per source. Each show cancels the previous notification with the same ID, so at
     * most one is kept per source.
     */
    private static final int XG_NOTIFICATION_ID = 1;
    private static final int MESSAGE_NOTIFICATION_ID = 2;
    private static final int LIGHT_COLOR = Color.GREEN;
    private static final String CHANNEL_ID_KEY = "notification.channel.id";
    private static final String DEFAULT_RECEIVER_ACTION = String.format("%s.default.receiver", PreferenceKeys.SDK_PREFIX);
    /**
     * Delay 0, vibrate 100 ms, pause 200 ms, vibrate 200 ms.
     */
    private static final long[] VIBRATION_PATTERN = {0, 100, 200, 200};

    /**
     * Shows a notification whose click intent carries the opened event for the analytics.
     *
     * @param context the context
     * @param data    the data
     */
    public static void notifyOpened(Context context, Bundle data) {
        final Intent defaultIntent = PackageUtils.getLaunchIntent(context);

        Intent intent = PushAnalytics.newIntentForOpenedEvent(defaultIntent, data);

        ToastPushMessage toastPushMessage = ToastPushMessage.fromBundle(data);

        showNotification(context, OPENED_NOTIFICATION_ID, intent, toastPushMessage);
    }

    /**
     * Notify a message received from xg.
     *
     * @param context     the context
     * @param pushMessage the push message
     */
    public static void notifyXg(Context context, XGPushTextMessage pushMessage) {
        final Intent intent = PackageUtils.getLaunchIntent(context);

        ToastPushMessage toastPushMessage = ToastPushMessage.fromXGPushTextMessage(pushMessage);

        showNotification(context, XG_NOTIFICATION_ID, intent, toastPushMessage);
    }

    /**
     * Notify message received from gcm or fcm.
     *
     * @param context the context
     * @param data    the data
     */
    public static void notifyMessage(Context context, Bundle data) {
        final Intent intent = PackageUtils.getLaunchIntent(context);

        ToastPushMessage toastPushMessage = ToastPushMessage.fromBundle(data);

        showNotification(context, MESSAGE_NOTIFICATION_ID, intent, toastPushMessage);
    }

    /**
     * Does the general work for showing notification of the intent. This creates a notification
     * object related to a message and shows it with the given intent.
     *
     * @param context           the context
     * @param notificationId    the notification id
     * @param intent            the intent
     * @param toastPushMessage  the toast push message
     */
    private static void showNotification(final Context context, int notificationId,
                                         final Intent intent, ToastPushMessage toastPushMessage) {
        // A message without a title or body (no ToastPushMessage) is not shown.
        if (toastPushMessage == null) {
            return;
        }
        final NotificationManager notificationManager = getNotificationManager(context);
        // Cancels the old notification with this ID before a new one goes up. The converter picks
        // the ID it passes to notify.
        notificationManager.cancel(notificationId);

        final SharedPreferences pref = context.getSharedPreferences(PreferenceKeys.SDK_PREFIX, Context.MODE_PRIVATE);
        // The app key doubles as the notification channel ID. If it has not been saved, it is null
        // and the channel lookup below gets null.
        final String appKey = pref.getString(PreferenceKeys.APP_KEY, null);

        // Channels exist only from API 26; below that the notification is posted without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel =
                    notificationManager.getNotificationChannel(appKey);
            if (notificationChannel == null) {
                createChannel(context, appKey);
            }
        }

        final NotificationConverter converter = new NotificationConverter(appKey, toastPushMessage);
        converter.addExtender(new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // A request code from the time gives each notification its own PendingIntent, so
                // a later notification does not replace this one's extras.
                return builder.setContentIntent(PendingIntent.getActivity(context, (int) System.nanoTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        });

        converter.convert(context, new NotificationConverter.ConvertCallback() {
            @Override
            public void onConvert(int notificationId, @NonNull Notification notification) {
                notificationManager.notify(notificationId, notification);
            }
        });
    }

    /**
     * 디바이스가 API 26 이상일 때 노티피케이션 채널이 필수로 필요하기 때문에 이 메서드를 통해
     * 채널이 생성되도록 한다.
     *
     * @param context   애플리케이션 컨텍스트
     *
     * @param notificationChannelId 노티피케이션 채널
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(Context context, String notificationChannelId) {
        // When this returns early nothing is created and the channel ID is not saved.
        if (!PackageUtils.hasDefaultReceiver(context)) {
            return;
        }

        final String applicationName = PackageUtils.getAppName(context);
        // High importance lets the notification pop up as a heads-up. Once a channel exists, the
        // system keeps its settings, so later changes here do not apply to it.
        NotificationChannel channel = new NotificationChannel(notificationChannelId, applicationName, NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(LIGHT_COLOR);
        channel.setVibrationPattern(VIBRATION_PATTERN);
        getNotificationManager(context).createNotificationChannel(channel);

        saveChannelId(context, notificationChannelId);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void saveChannelId(Context context, String channelId) {
        // This preference file is separate from the SDK_PREFIX file that holds the app key.
        final SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_RECEIVER_ACTION, Context.MODE_PRIVATE).edit();
        editor.putString(CHANNEL_ID_KEY, channelId);
        editor.apply();
    }

    private static String loadChannelId(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(DEFAULT_RECEIVER_ACTION, Context.MODE_PRIVATE);
        return preferences.getString(CHANNEL_ID_KEY, null);
    }
}
