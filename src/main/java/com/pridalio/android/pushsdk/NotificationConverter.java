/*
 * Turns a ToastPushMessage into an Android Notification. A message without rich content gets plain
 * big text; a rich message can get a big picture, a large icon, a group summary and action
 * buttons. Each converter is bound to one notification id and uses the app key as the notification
 * channel id. The Future-returning convert builds the notification on the shared executor and
 * blocks that worker while images load. The callback form waits on that Future from a second
 * executor task and hands the result to the main thread. Extenders added through addExtender run
 * last on both paths, in the order they were added.
 */
package com.pridalio.android.pushsdk;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.pushsdk.annotations.PushProvider;
import com.pridalio.android.pushsdk.executor.ExecutorPool;
import com.pridalio.android.pushsdk.executor.MainThread;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.richmessage.BitmapScaler;
import com.pridalio.android.pushsdk.richmessage.ButtonActionFactory;
import com.pridalio.android.pushsdk.richmessage.ButtonInfo;
import com.pridalio.android.pushsdk.richmessage.GroupInfo;
import com.pridalio.android.pushsdk.richmessage.ImageLoader;
import com.pridalio.android.pushsdk.richmessage.LargeIconInfo;
import com.pridalio.android.pushsdk.richmessage.MediaInfo;
import com.pridalio.android.pushsdk.richmessage.RichMessage;
import com.pridalio.android.pushsdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class NotificationConverter {

    /**
     * Vibration pattern in milliseconds, alternating wait and vibrate: start at once, buzz 100,
     * pause 200, buzz 200.
     */
    private static final long[] VIBRATE = { 0, 100, 200, 200 };
    /**
     * Opaque green in ARGB, blinked 300 ms on and 1000 ms off by defaultNotification.
     */
    private static final int LIGHT_COLOR_ARGB = 0xFF00FF00;

    private int mNotificationId;
    private ToastPushMessage mPushMessage;
    private String mNotificationChannel;
    private List<NotificationCompat.Extender> mExtenders;

    /**
     * Return Notification ID, using time.
     */
    private static int createTimeBasedNotificationId() {
        // Keeps the low 28 bits of the nanosecond clock, so the id is never negative; the value
        // wraps every 2^28 ns, about 0.27 s.
        return (int) (System.nanoTime() & 0xFFFFFFF);
    }

    /**
     * Return app-key using provided PushProvider.
     */
    private static String appKeyFor(final Context context, final @PushProvider String pushProvider) {
        // Points the shared preferences singleton at the given context before reading the
        // parameters stored for this push provider; the stored app key then serves as the channel
        // id.
        final PushPreferences prefs = PushPreferences.InstanceHolder.instance;
        prefs.context = context;
        final PushParams cachedParams = prefs.loadParams(pushProvider);
        return cachedParams.getAppKey();
    }


    /**
     * @param context Context
     * @param pushProvider Push Provider Type {@link PushProvider}
     * @param pushMessage Push message.
     */
    public NotificationConverter(@NonNull Context context, @NonNull @PushProvider String pushProvider, @NonNull ToastPushMessage pushMessage) {
        // Each converter built this way gets its own time-based notification id.
        this(createTimeBasedNotificationId(), appKeyFor(context, pushProvider), pushMessage);
    }

    /**
     * @param appKey Application Key
     * @param pushMessage Push message.
     */
    public NotificationConverter(@NonNull String appKey, @NonNull ToastPushMessage pushMessage) {
        this(createTimeBasedNotificationId(), appKey, pushMessage);
    }

    public NotificationConverter(int notificationId, @NonNull String appKey, @NonNull ToastPushMessage pushMessage) {
        this.mNotificationId = notificationId;
        // The app key doubles as the notification channel id, used by the builder and by the
        // button actions.
        this.mNotificationChannel = appKey;
        this.mPushMessage = pushMessage;

        // Starts empty; addExtender appends to it.
        mExtenders = new ArrayList<>();
    }


    private NotificationCompat.Builder defaultNotification(@NonNull Context context,
                                                           @NonNull CharSequence title,
                                                           @NonNull CharSequence content) {
        // Common base for every notification built here: tapping it opens the app's launch intent
        // and dismisses it. setDefaults(0) clears the system default sound, vibration and lights,
        // so only the explicit vibrate pattern and lights below apply.
        return new  NotificationCompat.Builder(context, mNotificationChannel)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(PackageUtils.getLaunchPendingIntent(context))
                .setAutoCancel(true)
                .setSmallIcon(PackageUtils.getDefaultIcon(context))
                .setWhen(System.currentTimeMillis())
                .setDefaults(0)
                .setVibrate(VIBRATE)
                .setLights(LIGHT_COLOR_ARGB, 300, 1000);
    }


    /**
     * @return Notification to Non-RichMessage.
     */
    private Notification newNonRichMessageNotification(@NonNull Context context) {
        final CharSequence title = mPushMessage.getTitle();
        final CharSequence body = mPushMessage.getBody();

        // BigTextStyle shows the whole body when the notification is expanded, instead of one
        // truncated line.
        NotificationCompat.Builder notificationBuilder = defaultNotification(context, title, body)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(body));

        // Each extender sees the settings made so far and can override them.
        for (NotificationCompat.Extender extender : mExtenders) {
            notificationBuilder = notificationBuilder.extend(extender);
        }

        return notificationBuilder.build();
    }


    /**
     * Generate parent notification. And Group the all notification in it.
     * Below Android N the builder is returned unchanged.
     *
     * @param context Context
     * @param groupInfo group info in rich message
     * @param notificationBuilder Notification builder.
     */
    private NotificationCompat.Builder processGroup(@NonNull Context context,
                                                    @NonNull GroupInfo groupInfo,
                                                    @NonNull NotificationCompat.Builder notificationBuilder) {
        // Grouping is skipped below API 24, so older devices get neither a group key nor a summary
        // notification.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return notificationBuilder;
        }

        final String key = groupInfo.getKey();
        final String summaryText = groupInfo.getDescription();

        // Attach group into child notification.
        notificationBuilder.setGroup(key);

        // Generate parent notification which is a group foundation.
        // The child notifications belong to this notification.
        final String parentNotificationTitle = PackageUtils.getAppName(context);
        // The description serves as both the collapsed text and the summary line of the parent.
        final String parentNotificationContent = groupInfo.getDescription();
        final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                .setBigContentTitle(parentNotificationTitle)
                .setSummaryText(summaryText);

        final Notification parentNotification = defaultNotification(context, parentNotificationTitle, parentNotificationContent)
                .setStyle(inboxStyle)
                .setGroupSummary(true)
                .setGroup(key)
                .build();

        // Use hash code of group key as parent notification id.
        final int parentNotificationId = key.hashCode() & 0xfffffff;
        // The summary is posted here as a side effect, before the child is built; the child is
        // only returned for the caller to post. Masking with 0xfffffff keeps the id non-negative,
        // and messages sharing a key reuse one summary id.
        NotificationManagerCompat.from(context).notify(parentNotificationId, parentNotification);

        return notificationBuilder;
    }


    /**
     * @param extender add a Extender for extending the behavior of the notification builder.
     */
    public NotificationConverter addExtender(NotificationCompat.Extender extender) {
        // Extenders are applied at the end of both conversion paths, so they can override any
        // setting made by this class.
        mExtenders.add(extender);
        // Returns this to allow chained calls.
        return this;
    }


    /**
     * Converts the push message into a Notification asynchronously.
     *
     * @param context Context
     * @return Future Object.
     */
    public Future<Notification> convert(final Context context) {

        // Runs on an executor worker, so the blocking get calls below stall that worker, not the
        // caller of convert.
        Callable<Notification> task = new Callable<Notification>() {
            @Override
            public final Notification call() throws InterruptedException, ExecutionException {
                // Messages without rich content take the plain big-text path and skip image
                // loading entirely.
                if (!mPushMessage.hasRichMessage()) {
                    return newNonRichMessageNotification(context);
                }

                final RichMessage richMessage = mPushMessage.getRichMessage();
                NotificationCompat.Builder notificationBuilder = defaultNotification(context, mPushMessage.getTitle(), mPushMessage.getBody());

                final MediaInfo media = richMessage.getMedia();
                Bitmap mediaBitmap = null;
                if (media != null) {
                    final ImageLoader imageLoader = new ImageLoader(new ImageLoader.ImageLoaderInput(media.getSourceType(), media.getSource()));
                    Future<Bitmap> mediaBitmapFuture = imageLoader.load(context);

                    // Blocks until the image is loaded; a loading failure comes out of call as
                    // ExecutionException and fails the returned Future.
                    mediaBitmap = mediaBitmapFuture.get();
                }

                final LargeIconInfo largeIcon = richMessage.getLargeIcon();
                Bitmap largeIconBitmap = null;
                if (largeIcon != null) {
                    final ImageLoader imageLoader = new ImageLoader(new ImageLoader.ImageLoaderInput(largeIcon.getSourceType(), largeIcon.getSource()));
                    Future<Bitmap> largeIconFuture = imageLoader.load(context);

                    largeIconBitmap = largeIconFuture.get();

                    // The icon is scaled only when loading produced a bitmap; a null result leaves
                    // no large icon.
                    if (largeIconBitmap != null)
                        largeIconBitmap = BitmapScaler.scale(context, largeIconBitmap);
                }

                // The big picture style is used only when the media image actually loaded;
                // otherwise the notification keeps no style at all.
                if (media != null && mediaBitmap != null) {

                    final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(mediaBitmap);

                    // An explicit large icon wins in the expanded view; failing that, expandable
                    // media hides the expanded large icon and reuses a scaled copy of the picture
                    // as the collapsed large icon.
                    if (largeIcon != null && largeIconBitmap != null) {
                        bigPictureStyle.bigLargeIcon(largeIconBitmap);
                    } else if (media.isExpandable()) {
                        bigPictureStyle.bigLargeIcon(null);
                        notificationBuilder.setLargeIcon(BitmapScaler.scale(context, mediaBitmap));
                    }

                    notificationBuilder.setStyle(bigPictureStyle);
                }

                // Set outside the media branch, so the large icon also shows when there is no
                // media or its image failed to load.
                if (largeIcon != null && largeIconBitmap != null) {
                    notificationBuilder.setLargeIcon(largeIconBitmap);
                }

                final GroupInfo group = richMessage.getGroup();
                if (group != null) {
                    // May post a separate summary notification as a side effect.
                    notificationBuilder = processGroup(context, group, notificationBuilder);
                }

                final List<ButtonInfo> buttons = richMessage.getButtons();
                if (buttons != null && buttons.size() > 0) {
                    final ButtonActionFactory actionFactory = new ButtonActionFactory(buttons);
                    // Actions are built from this converter's notification id, the app-key channel
                    // and the message extras.
                    final List<NotificationCompat.Action> actions = actionFactory.createActions(context, mNotificationId, mNotificationChannel, mPushMessage.getExtras());
                    for (NotificationCompat.Action action : actions) {
                        notificationBuilder.addAction(action);
                    }
                }

                // Applied last, so extenders can override anything set above.
                for (NotificationCompat.Extender extender : mExtenders) {
                    notificationBuilder = notificationBuilder.extend(extender);
                }

                return notificationBuilder.build();
            }
        };

        // Returns at once; callers get the Notification, or the failure, through Future.get.
        return ExecutorPool.ExecutorHolder.INSTANCE.executor.submit(task);
    }


    /**
     * Converts the push message into a Notification and delivers it to the callback.
     * On failure a notification with just title and body is delivered.
     *
     * @param context Context
     * @param callback receives the converted Notification.
     */
    public void convert(final Context context, final ConvertCallback callback) {

        // This outer task also runs on the shared executor and waits on the inner Future, so it
        // takes up one worker while another builds the notification.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Future<Notification> futureNotification = convert(context);

                try {
                    final Notification notification = futureNotification.get();

                    // A successful result reaches the callback on the main thread.
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConvert(mNotificationId, notification);
                        }
                    });
                } catch (InterruptedException e) {
                    // On interruption or a failed build, a plain title-and-body notification is
                    // built and the callback is called straight from this executor thread, not
                    // posted to the main thread.
                    PushLogger.logWarning("fail to convert to notification, so return notification that has just title, body : " + e.getMessage());
                    callback.onConvert(mNotificationId, newNonRichMessageNotification(context));
                } catch (ExecutionException e) {
                    PushLogger.logWarning("fail to convert to notification, so return notification that has just title, body: " + e.getMessage());
                    callback.onConvert(mNotificationId, newNonRichMessageNotification(context));
                }

            }
        };

        // Returns at once; the notification arrives only through the callback.
        ExecutorPool.ExecutorHolder.INSTANCE.executor.execute(task);
    }

    /**
     * Receives the id this converter was created with, the same id given to the button actions,
     * together with the built notification.
     */
    public interface ConvertCallback {
        void onConvert(int notificationId, @NonNull Notification notification);
    }
}
