/*
 * Builds an Android notification whose body is a custom RemoteViews layout, filled from public
 * fields that callers set beforehand. buildContent creates a fresh NotificationCompat.Builder and
 * the RemoteViews, resolving icons, colors, texts and time by resource name. build then adds
 * sound, priority, the content intent and, when a big picture is given, the big-picture style.
 * buildNotification attaches the RemoteViews as the content view, which build alone does not do.
 * The builder field is static, so every instance shares the last one created. getInstance keeps
 * one lazily created instance, and its field values carry over between builds until reset clears
 * some of them.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridalio.android.gamebase.base.CommonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a notification that uses a custom RemoteViews layout; the fields are set first and then
 * read by buildContent and build.
 */
public class NotificationBuilder {
    private static final String TAG = "PushBuilder";

    // common
    public static final String CHANNEL_ID = "Gamebase Notification";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";

    public String contentTitle;
    public String message;

    /**
     * Overwritten with the current wall-clock time in milliseconds on every buildContent call, so
     * a value set beforehand is not kept.
     */
    public long timestamp;

    // optional
    public static final String KEY_NOTIFICATION_ID = "notificationId";
    public static final String KEY_FOREGROUND = "foreground";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_BODY = "body";
    public static final String KEY_SOUND = "sound";
    public static final String DEFAULT_SOUND = "default";

    public Context context;
    public PendingIntent contentIntent;


    // custom push
    public String titleColor = null;
    public String textColor = null;
    public String imageUrl = null;
    public String info = null;
    public String rightIconName = null;

    public String bigPictureUrl = null;

    public String backgroundColor = null;
    /**
     * Either "default" (any case) or the name of a raw resource. applySound sets it back to
     * "default" after a custom name is used.
     */
    public String soundName;
    /**
     * Only "high", compared case-insensitively, changes anything in build. Every other value,
     * including null, leaves the default priority.
     */
    public String priority = null;
    /**
     * When set, takes the main text line and pushes message down to the second text line.
     */
    public String subText;

    /**
     * showTime false hides the time view. showChronometer picks a running chronometer instead of a
     * fixed time, and it only matters while showTime is true.
     */
    public boolean showTime = true;
    public boolean showChronometer = false;

    /**
     * Records where the large icon came from in buildContent, so build knows whether largeIcon
     * already holds a downloaded bitmap or must be decoded from defaultIconRes.
     */
    private ImageState imageState = ImageState.USE_DEFAULT;
    private Bitmap largeIcon = null;
    /**
     * Drawable id of the large icon when it was not downloaded: either the resource named by
     * imageUrl or the app icon.
     */
    private int defaultIconRes = 0;
    private int appIcon;

    /**
     * Static, so all instances share it. Each buildContent replaces it, and build, applySound and
     * applyVibration must run after that call or they act on the previous builder, or on null
     * before the first one.
     */
    public static NotificationCompat.Builder builder;
    public RemoteViews remoteViews;

    /**
     * Starts with the app name as title, an empty message, the package's launch intent as the
     * click target, the default sound and the application icon.
     */
    public NotificationBuilder(Context context) {
        this.context = context;
        this.contentTitle = PushUtil.getAppName(context); // 기본값이 없을 경우 어플리케이션명
        this.message = ""; // 기본값이 없을 경우 빈 문자열
        setIntent(new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
        this.soundName = "default";
        this.appIcon = context.getApplicationInfo().icon;
    }

    public enum ImageState {NONE, USE_LOCAL, DOWNLOAD_SUCCESS, USE_DEFAULT}

    /**
     * Creates the shared instance on the first call only. The context passed on later calls is
     * ignored and the first one is kept.
     */
    public static NotificationBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationBuilder(context);
        }
        return instance;
    }

    private static NotificationBuilder instance;

    private Intent launchIntent;

    /**
     * Wraps the intent in an activity PendingIntent with request code 0 and FLAG_UPDATE_CURRENT,
     * so a later call updates the extras of the same pending intent instead of creating another.
     * The raw intent is kept for getIntent.
     */
    public void setIntent(Intent intent) {
        contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        launchIntent = intent;
    }

    /**
     * Does nothing below Android 8.0 (API 26), where channels do not exist. Otherwise it registers
     * the channel under CHANNEL_ID, the same id buildContent passes to the builder, with high
     * importance, vibration and green lights.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = PushUtil.getAppName(context);
        String description = "Notification channel of " + appName;
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, appName, importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableVibration(true);
        // The pattern alternates off and on durations in milliseconds: wait 0, vibrate 100, pause
        // 200, vibrate 200. applyVibration uses the same pattern for the builder.
        notificationChannel.setVibrationPattern(new long[]{0, 100, 200, 200});
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Must run before build's other steps because it creates the builder and the RemoteViews they
     * use. Every view is looked up by name through CommonUtil.getResourceId, so the app needs a
     * push_remote_view_layout layout with the matching ids.
     */
    public void buildContent() {
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        applyVibration();

        remoteViews = new RemoteViews(context.getPackageName(), CommonUtil.getResourceId(context, "push_remote_view_layout", "layout"));

        // A color without a leading # gets one, so "FF0000" becomes "#FF0000" before
        // Color.parseColor. A string that still fails to parse leaves both views with their layout
        // color, and the field itself keeps the added #.
        if (backgroundColor != null) {
            try {
                if (!backgroundColor.startsWith("#")) {
                    backgroundColor = "#" + backgroundColor;
                }
                int color = Color.parseColor(backgroundColor);
                remoteViews.setInt(CommonUtil.getResourceId(context, "notification.icon", "id"), "setBackgroundColor", color);
                remoteViews.setInt(CommonUtil.getResourceId(context, "notification.remoteview.background", "id"), "setBackgroundColor", color);
            } catch (Exception ignored) {
            }
        } else {
            // With no background color, API 21 and above get the platform light background
            // explicitly, while older versions keep the layout's own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setInt(CommonUtil.getResourceId(context, "notification.background", "id"), "setBackgroundColor", context.getResources().getColor(android.R.color.background_light));
            }
        }

        // set large_icon
        imageState = ImageState.USE_DEFAULT;
        int iconResId = CommonUtil.getResourceId(context, "notification.icon", "id");
        // imageUrl이 다운로드 가능한 주소이고 다운로드에 성공하면 notification.icon에 그림이 지정된다.
        // 그렇지 않을 경우 imageUrl을 drawable 리소스명으로 사용한다.
        if (NotificationBuilder.isDownloadableUrl(imageUrl)) {
            // A failed download returns null and leaves imageState at USE_DEFAULT, so the app icon
            // is used. A drawable name is not tried for a URL.
            largeIcon = downloadBitmap(imageUrl);
            if (largeIcon != null) {
                remoteViews.setImageViewBitmap(iconResId, largeIcon);
                imageState = ImageState.DOWNLOAD_SUCCESS;
            }
        } else if (imageUrl != null) {
            // Any non-URL value is treated as a drawable name. A name that resolves to no resource
            // (id 0) also falls back to the app icon.
            defaultIconRes = CommonUtil.getResourceId(context, imageUrl, "drawable");
            if (CommonUtil.isNotZero(defaultIconRes)) {
                remoteViews.setImageViewResource(iconResId, defaultIconRes);
                imageState = ImageState.USE_LOCAL;
            }
        }

        // For example, with imageUrl null neither branch above runs, so the app icon fills the
        // view and becomes defaultIconRes for build's big-picture case.
        if (imageState == ImageState.USE_DEFAULT) {
            defaultIconRes = appIcon;
            remoteViews.setImageViewResource(iconResId, appIcon);
        }

        // set small_icon
        ImageState smallIconState = ImageState.NONE;
        int rightIconResId = CommonUtil.getResourceId(context, "notification.right_icon", "id");
        // rightIconName is only ever a drawable name. A URL is not downloaded and, like null or an
        // unknown name, leaves smallIconState at NONE. A found drawable is shown in the right icon
        // view and is also used as the status bar small icon.
        if (!NotificationBuilder.isDownloadableUrl(rightIconName) && rightIconName != null) {
            iconResId = CommonUtil.getResourceId(context, rightIconName, "drawable");
            if (CommonUtil.isNotZero(iconResId)) {
                remoteViews.setImageViewResource(rightIconResId, iconResId);
                remoteViews.setViewVisibility(rightIconResId, View.VISIBLE);
                builder.setSmallIcon(iconResId);
                smallIconState = ImageState.USE_LOCAL;
            }
        }

        // A notification needs a small icon, so the app icon is used here and the right icon view
        // is hidden.
        if (smallIconState == ImageState.NONE) {
            builder.setSmallIcon(appIcon);
            remoteViews.setViewVisibility(rightIconResId, View.GONE);
        }

        // title setting
        if (this.contentTitle != null) {                                                            // 매개변수 title을 통해서 넘어오지 않을경우 디폴트는 어플리케이션 명
            builder.setContentTitle(contentTitle);
            remoteViews.setTextViewText(CommonUtil.getResourceId(context, "notification.title", "id"), this.contentTitle);
        }

        if (titleColor != null) {
            if (!titleColor.startsWith("#")) {
                titleColor = "#" + titleColor;
            }
            // titleColor is normalized in place, so the field keeps its "#" form afterward. A
            // malformed color is skipped, as for the background.
            try {
                remoteViews.setTextColor(CommonUtil.getResourceId(context, "notification.title", "id"), Color.parseColor(titleColor));
            } catch (Exception ignored) {
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setTextColor(CommonUtil.getResourceId(context, "notification.title", "id"), Color.BLACK);
            }
        }

        // text setting
        int line3Flag = 0;

        // message starts as an empty string, so line3Flag becomes 1 unless message was set to
        // null.
        if (this.message != null) {                                                                 // 매개변수 message 를 통해서 넘어오지 않을 경우 디폴트는 빈 문자열
            builder.setContentText(this.message);
            remoteViews.setTextViewText(CommonUtil.getResourceId(context, "notification.text", "id"), message);
            line3Flag = 1;

            // Messages of 48 UTF-8 bytes or more are only logged at debug level; the text is not
            // shortened.
            if (PushUtil.getUtf8ByteLength(this.message) >= 48) {
                Logger.d(TAG, "mMessage length :: " + PushUtil.getUtf8ByteLength(this.message));
            }
        }

        if (textColor != null) {
            if (!textColor.startsWith("#")) {
                textColor = "#" + textColor;
            }
            try {
                remoteViews.setTextColor(CommonUtil.getResourceId(context, "notification.text", "id"), Color.parseColor(textColor));
            } catch (Exception ignored) {
                // A malformed color is skipped here and for text2 below.
                textColor = null;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setTextColor(CommonUtil.getResourceId(context, "notification.text", "id"), Color.BLACK);
            }
        }

        // info alone also makes the notification.line3 row visible, even when message is null.
        if (info != null) {
            remoteViews.setTextViewText(CommonUtil.getResourceId(context, "notification.info", "id"), info);
            remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.info", "id"), View.VISIBLE);
            line3Flag = 1;
        } else {
            remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.info", "id"), View.GONE);
        }

        // With subText, the text view shows subText and message moves to text2. For example,
        // subText "Event" and message "Hi" give "Event" on the text line and "Hi" below it. The
        // builder's content text stays message.
        if (subText != null) {
            remoteViews.setTextViewText(CommonUtil.getResourceId(context, "notification.text", "id"), subText);
            if (message != null) {
                remoteViews.setTextViewText(CommonUtil.getResourceId(context, "notification.text2", "id"), this.message);
                remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.text2", "id"), View.VISIBLE);
                if (textColor != null) {
                    // This parse has no try because the catch above set textColor to null when
                    // parsing failed, so only a value that already parsed reaches it.
                    remoteViews.setTextColor(CommonUtil.getResourceId(context, "notification.text2", "id"), Color.parseColor(textColor));
                }
            } else {
                remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.text2", "id"), View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.text2", "id"), View.GONE);
        }

        // 기본시간
        timestamp = System.currentTimeMillis();
        // timestamp was just set to the current time, so it is not 0 here and only showTime
        // decides.
        if (timestamp != 0L && showTime) {
            if (showChronometer) {
                remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.chronometer", "id"), View.VISIBLE);
                // Converts the wall-clock timestamp to the elapsedRealtime clock the chronometer
                // counts from. Because timestamp is the current time, the base is about
                // elapsedRealtime now: with wall time 1,000,000 and elapsed time 5,000 the base is
                // 1,000,000 + (5,000 − 1,000,000) = 5,000, so the chronometer starts near zero.
                long newWhen = timestamp + (SystemClock.elapsedRealtime() - System.currentTimeMillis());
                remoteViews.setLong(CommonUtil.getResourceId(context, "notification.chronometer", "id"), "setBase", newWhen);
                remoteViews.setBoolean(CommonUtil.getResourceId(context, "notification.chronometer", "id"), "setStarted", true);
            } else {
                remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.time", "id"), View.VISIBLE);
                remoteViews.setLong(CommonUtil.getResourceId(context, "notification.time", "id"), "setTime", timestamp);
            }
        } else {
            remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.time", "id"), View.GONE);
        }

        // notification.line3 is hidden only when both message and info are null.
        remoteViews.setViewVisibility(CommonUtil.getResourceId(context, "notification.line3", "id"), line3Flag == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only this path shows the custom layout. build never passes remoteViews to the builder, so
     * the content view is set on the result afterward.
     */
    public Notification buildNotification() {
        Notification notification = build();
        notification.contentView = remoteViews;
        return notification;
    }

    /**
     * Order matters: buildContent replaces the static builder, so sound, time, priority and intent
     * must be applied after it. Returns a big-picture notification when bigPictureUrl yields a
     * bitmap, otherwise the plain builder result.
     */
    public Notification build() {
        buildContent();

        applySound();

        builder.setWhen(System.currentTimeMillis());

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Besides high priority, API 21 and above also get the content intent as a full-screen
        // intent.
        if (priority != null && priority.equalsIgnoreCase("high")) {
            Logger.d(TAG, "Set notification priority high by push_notification_priority custom tag.");
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setFullScreenIntent(contentIntent, true);
            }
        }

        builder.setContentIntent(contentIntent);

        Logger.v(TAG, "isDownloadableURL(" + bigPictureUrl + ")");
        // A failed download returns null and falls through to the plain build below. An exception
        // thrown in this block is logged and also falls through.
        if (NotificationBuilder.isDownloadableUrl(bigPictureUrl)) {
            Logger.v(TAG, "isDownloadableURL(" + bigPictureUrl + ") == true");
            try {
                Bitmap bigPictureBitmap = downloadBitmap(bigPictureUrl);
                if (bigPictureBitmap != null) {
                    // Without a downloaded large icon, the icon chosen in buildContent is decoded
                    // from defaultIconRes so the expanded view still shows it.
                    if (imageState != ImageState.DOWNLOAD_SUCCESS) {
                        largeIcon = BitmapFactory.decodeResource(context.getResources(), defaultIconRes);
                    }
                    return buildBigPictureStyle(contentTitle, message, bigPictureBitmap, largeIcon, builder);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception occur when downloading " + "image file" + " for push notification." + "(" + bigPictureUrl + ")");
            }
        } else if (bigPictureUrl != null) {
            Logger.v(TAG, "mBig_picture_url(" + bigPictureUrl + ") != null");
            // A non-URL value is a drawable name. If no such drawable exists, the plain
            // notification is built.
            final int resId = CommonUtil.getResourceId(context, bigPictureUrl, "drawable");
            if (CommonUtil.isNotZero(resId)) {
                Bitmap bigPictureBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                if (imageState != ImageState.DOWNLOAD_SUCCESS) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), defaultIconRes);
                }
                return buildBigPictureStyle(contentTitle, message, bigPictureBitmap, largeIcon, builder);
            }
        }

        Logger.v(TAG, "mBuilder.build()");
        return builder.build();
    }

    /**
     * Wraps the given builder in a BigPictureStyle and builds through it, so everything already
     * set on mBuilder is kept. message becomes the summary text shown with the expanded picture.
     */
    public static Notification buildBigPictureStyle(String title, String message, Bitmap bigPicture, Bitmap largeIcon, NotificationCompat.Builder mBuilder) {
        return new NotificationCompat.BigPictureStyle(mBuilder)
                .setBigContentTitle(title)
                .bigPicture(bigPicture)
                .bigLargeIcon(largeIcon)
                .setSummaryText(message)
                .build();
    }

    public void applySound() {
        if (DEFAULT_SOUND.equalsIgnoreCase(soundName)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            final int fileNum = CommonUtil.getResourceId(context, soundName, "raw");
            if (fileNum == 0) {
                Logger.d(TAG, "no Sound File : " + soundName + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                String path = "android.resource://" + context.getPackageName() + "/" + fileNum;
                builder.setSound(Uri.parse(path));
            }
            // default로 바꾼다.
            soundName = "default";
        }
    }

    /**
     * Vibrates 0/100/200/200 ms, blinks green 300 ms on and 1000 ms off, and lets a tap dismiss
     * the notification. It is called from buildContent right after the builder is created.
     */
    public void applyVibration() {
        // vibrate, lights etc...
        builder.setVibrate(new long[]{0, 100, 200, 200});
        builder.setLights(Color.GREEN, 300, 1000);
        builder.setAutoCancel(true);
    }

    /**
     * Connect and read each time out after 3000 ms. An IOException, including a malformed URL, is
     * logged and yields null. The connection is closed in finally, after the stream has been
     * decoded.
     */
    public static Bitmap downloadBitmap(@NonNull final String link) {
        HttpURLConnection connection = null;

        Logger.d(TAG, "Download bitmap from URL : " + link);
        try {
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();

            // decodeStream returns null for data that is not an image, and callers treat that the
            // same as a failed download.
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (IOException e) {
            Logger.w(TAG, "Failed to download url image : " + e.getMessage());
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return null;
    }

    public static boolean isDownloadableUrl(@NonNull final String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return link.contains("http://") || link.contains("https://");
    }


    /**
     * Returns the unwrapped intent last passed to setIntent.
     */
    public Intent getIntent() {
        return launchIntent;
    }

    /**
     * Clears only the custom styling fields. Title, message, subText, sound, showTime,
     * showChronometer and the content intent keep their values for the next build through the
     * shared instance.
     */
    public void reset() {
        titleColor = null;
        textColor = null;

        imageUrl = null;
        info = null;
        rightIconName = null;

        bigPictureUrl = null;
        backgroundColor = null;
        priority = null;
    }
}
