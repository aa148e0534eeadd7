/*
 * Receives Firebase messages and turns data payloads into a local notification. onMessageReceived
 * hands a non-empty data map to showNotification. That method reads the title, body, sound and
 * style keys, writing defaults back into the same map. It then copies the non-empty entries into a
 * Bundle and builds the app's launch intent, wrapped for an opened event when analytics is
 * initialized. A notification is posted only when the app is not both in the foreground with the
 * screen on, and always under id 1.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.NotificationBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.Map;

public class PushFCMListener extends PushSdk.FcmListener {
    protected void showNotification(Map<String, String> data) {
        Logger.d("PushFCMListener", "onNotification : data : " + data);

        Logger.i("PushFCMListener", "FCM_TYPE");

        // getOrSetDefault changes data: absent keys are inserted with their default. The title
        // falls back to the app name, and the message falls back to "content" when "body" is
        // empty.
        String body = getOrSetDefault("body", "", data);
        String contentTitle = getOrSetDefault("title", PushUtil.getAppName(this), data);
        String message = (TextUtils.isEmpty(body)) ?
                getOrSetDefault("content", "", data) :
                body;
        String soundName = null;

        String titleColor = getOrSetDefault("gamebase_push_title_color", null, data);
        String bodyColor = getOrSetDefault("gamebase_push_body_color", null, data);
        String bgColor = getOrSetDefault("gamebase_push_bg_color", null, data);
        String iconUrl = getOrSetDefault("gamebase_push_icon_url", null, data);
        String infoLabel = getOrSetDefault("gamebase_push_mini_icon_label", null, data);
        String rightIconName = getOrSetDefault("gamebase_push_mini_icon_name", null, data);
        String bigPictureUrl = getOrSetDefault("gamebase_push_big_picture_url", null, data);
        String priority = getOrSetDefault("gamebase_push_notification_priority", null, data);

        // A missing or empty sound becomes "default" and is written back into data before the
        // Bundle copy, so analytics sees "sound"="default".
        try {
            soundName = getOrSetDefault("sound", "", data);
        } catch (Exception ignored) {
        } finally {
            if (TextUtils.isEmpty(soundName)) {
                soundName = "default";
                data.put("sound", soundName);
            }

            Logger.i("PushFCMListener", "sound File name : " + soundName);
        }

        //push received
        final Bundle execBundle = new Bundle();
        try {
            // Only entries whose key and value are both non-empty are copied, so the null defaults
            // inserted above are left out. On an exception the partial bundle is kept.
            for (String key : data.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data.get(key))) {
                    execBundle.putString(key, data.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PushFCMListener", "Unexpected exception : " + e.getMessage());
        }

        //Notification에 대한 클릭 이벤트를 감지
        Intent intent = new Intent(getPackageManager().getLaunchIntentForPackage(getPackageName()));

        // 푸시 분석 시작
        if (PushAnalytics.isInitialize(this)) {
            // The intent is replaced by the analytics-wrapped one before the launch flags are
            // added below, so the flags apply to the wrapped intent.
            intent = PushAnalytics.newIntentForOpenedEvent(intent, execBundle);
            // The received event is posted to the main looper and runs after this call has queued
            // it, not inline.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Logger.v("PushFCMListener", "PushAnalytics.onReceived(" + execBundle.toString() + ")");
                    PushAnalytics.onReceived(PushFCMListener.this, execBundle);
                }

            });
        } else {
            Logger.w("PushFCMListener", "PushAnalytics is not initialized");
        }
        // 푸시 분석 끝

        if (!(PushUtil.isForeground(this) && PushUtil.isScreenOn(this))) {
            Logger.d("PushFCMListener", "Set NotificationManager.");
            NotificationBuilder.createChannel(this);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                NotificationBuilder builder = NotificationBuilder.getInstance(this);
                // The builder comes from getInstance and may hold a previous message's fields, so
                // reset must come before the new values are set.
                builder.reset();
                builder.setIntent(intent);
                builder.contentTitle = contentTitle;
                builder.message = message;

                try {
                    // Removes the file extension, so "ding.mp3" becomes "ding". With no dot,
                    // indexOf gives -1, substring throws, and the name stays as it is, for example
                    // "default".
                    soundName = soundName.substring(0, soundName.indexOf("."));
                } catch (Exception ignored) {
                }

                builder.soundName = soundName;
                // Style fields are set only when non-empty, so the values left by reset() stay in
                // place otherwise.
                if (!TextUtils.isEmpty(titleColor)) {
                    builder.titleColor = titleColor;
                }
                if (!TextUtils.isEmpty(bodyColor)) {
                    builder.textColor = bodyColor;
                }
                if (!TextUtils.isEmpty(bgColor)) {
                    builder.backgroundColor = bgColor;
                }
                if (!TextUtils.isEmpty(iconUrl)) {
                    builder.imageUrl = iconUrl;
                }
                if (!TextUtils.isEmpty(infoLabel)) {
                    builder.info = infoLabel;
                }
                if (!TextUtils.isEmpty(rightIconName)) {
                    builder.rightIconName = rightIconName;
                }
                if (!TextUtils.isEmpty(bigPictureUrl)) {
                    builder.bigPictureUrl = bigPictureUrl;
                }
                if (!TextUtils.isEmpty(priority)) {
                    builder.priority = priority;
                }

                // With a fixed id, each new message replaces the earlier notification, so at most
                // one from this listener is visible.
                notificationManager.cancel(1);

                Logger.d("PushFCMListener", "start Notification");
                Notification notification = builder.buildNotification();
                Logger.d("PushFCMListener", "end  Notification");

                notificationManager.notify(1, notification);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d("PushFCMListener", "onMessageReceived()" + remoteMessage.toString());

        Logger.d("PushFCMListener", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.d("PushFCMListener", "Message data payload: " + remoteMessage.getData());

            showNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.d("PushFCMListener", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Returns the stored value when it is non-empty. When the key is present but empty, it returns
     * the default and leaves the map unchanged, so {"title":""} with default "App" gives "App".
     * When the key is absent, it writes the default, even null, into the map.
     */
    private static String getOrSetDefault(String key, String defValue, Map<String, String> map) {
        String value = map.get(key);
        if (value != null) {
            if (!TextUtils.isEmpty(value)) {
                defValue = value;
            }
        } else {
            map.put(key, defValue);
        }

        return defValue;
    }

}
