/*
 * Feeds push messages into the SDK's provider listeners and checks what ends up in Robolectric's
 * shadow NotificationManager. One PushServers instance serves the whole class, and before each
 * test the SDK registers for GCM and the test waits for a success code. Every test therefore
 * starts with a registered SDK. The message helper builds the bundle a provider delivers: a
 * delivery receipt and, when given, a rich-message JSON. awaitNotification waits for a total count
 * and returns the last notification that is not a group summary. Button tests broadcast each
 * action's saved intent and idle the main looper so the SDK's receiver runs before the assertions.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.pushsdk.listener.DefaultPushSdkADMHandler;
import com.pridalio.android.pushsdk.richmessage.ActionParameterKey;
import com.pridalio.android.pushsdk.richmessage.ButtonInfo;
import com.pridalio.android.pushsdk.richmessage.NotificationAction;
import com.pridalio.android.pushsdk.richmessage.ReplyListenerRegistry;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushServers;

/** Notifications from the SDK's own listeners, rich messages and their buttons. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * A JSON fragment, not a whole object: callers wrap it in braces. Its four buttons come in the
     * order REPLY, OPEN_APP, OPEN_URL, DISMISS, and the assertions read actions[0] to actions[3]
     * in that same order.
     */
    private static final String BUTTONS = "\"buttons\":[{\"name\":\"Reply\",\"buttonType\":\"REPLY\",\"hint\":\"Say\"},"
            + "{\"name\":\"Open\",\"buttonType\":\"OPEN_APP\"},"
            + "{\"name\":\"Web\",\"buttonType\":\"OPEN_URL\",\"link\":\"https://example.com/news\"},"
            + "{\"name\":\"Close\",\"buttonType\":\"DISMISS\"}]";
    private static PushServers servers;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications are counted and read through this manager's shadow.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @BeforeClass
    public static void startServers() throws Exception {
        servers = PushServers.start("APPKEY");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.stop();
    }

    @Before
    public void register() throws Exception {
        // A one-element array lets the callback lambda store the result, since a captured local
        // must be effectively final.
        final PushRegisterResult[] result = {null};
        // Registration needs a GCM sender id; the test then waits on the callback's result and
        // requires ERROR_NONE.
        PushSdk.register(new PushParams.Builder(app, "APPKEY", "user1", PushType.gcm("SENDER")).build(), r -> result[0] = r);
        assertEquals(PushSdk.ERROR_NONE, Await.until(() -> result[0]).getCode());
    }

    private static Bundle message(String title, String richMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("body", "body of " + title);
        // Marks the message as tracked. The tests expect this receipt JSON to come back on the
        // notification's content intent, and a RECEIVED receipt to reach the collector.
        bundle.putString("messageDeliveryReceipt", "true");
        bundle.putString("messageDeliveryReceiptData", "{\"messageId\":\"m1\"}");
        // With null the richMessage key is absent altogether, which gives a plain notification.
        if (richMessage != null) {
            bundle.putString("richMessage", richMessage);
        }
        return bundle;
    }

    private Notification awaitNotification(int count) throws Exception {
        // The count includes group summaries: one grouped rich message makes two entries in the
        // manager.
        Await.until(() -> shadowOf(manager).size() == count);
        Notification last = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Summaries are skipped, so the result is the last plain notification in the manager's
            // order, or null if every entry is a summary.
            last = (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0 ? n : last; // not a group's summary
        }
        return last;
    }

    @Test
    public void sdkListenersPostNotifications() throws Exception {
        // Robolectric builds and creates the service so it has a context; the bundle then goes
        // straight to onMessageReceived.
        Robolectric.buildService(PushSdk.GcmListener.class).create().get().onMessageReceived("SENDER", message("gcm", null));
        Notification gcm = awaitNotification(1);
        // The test expects a notification channel whose id is the app key.
        assertNotNull(manager.getNotificationChannel("APPKEY"));
        assertEquals("gcm", gcm.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("body of gcm", gcm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped inside the content PendingIntent.
        Intent content = shadowOf(gcm.contentIntent).getSavedIntent();
        assertEquals("{\"messageId\":\"m1\"}", content.getStringExtra("messageDeliveryReceiptData"));
        assertNotNull(content.getBundleExtra("notificationReceivedData"));

        // This FCM message carries only a notification payload and no data, so it has no receipt
        // data.
        Robolectric.buildService(PushSdk.FcmListener.class).create().get()
                .onMessageReceived(new RemoteMessage("SENDER", null, new RemoteMessage.Notification("fcm", "body")));
        awaitNotification(2);
        // Each notification is checked on its own: the gcm one must keep its receipt JSON and the
        // fcm one must have none. A content intent shared between the two, or overwritten, would
        // fail here.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // each notification opens with its own message's data: only gcm's is tracked
            assertEquals("gcm".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()) ? "{\"messageId\":\"m1\"}" : null,
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra("messageDeliveryReceiptData"));
        }
        // setPackage keeps the broadcast inside the app, so only its own Tencent receiver gets the
        // push.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "xg").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "body"));
        awaitNotification(3);
        // The ADM path goes through two steps: a broadcast to the receiver, then a handler
        // service.
        app.sendBroadcast(new Intent(ADMMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtras(message("adm", null)));
        // Idling delivers the broadcast; the receiver then asks to start the handler service,
        // which Robolectric only records.
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded start intent is run by hand through DefaultPushSdkADMHandler, with flags 0
        // and start id 1.
        Robolectric.buildService(DefaultPushSdkADMHandler.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        awaitNotification(4);

        // A set, so the check ignores the order in which the manager lists the four notifications.
        HashSet<String> titles = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("gcm", "fcm", "xg", "adm")), titles);
    }

    @Test
    public void fcmListenerPassesTheMessageDataOn() throws Exception {
        Bundle tracked = message("tracked", null);
        HashMap<String, String> data = new HashMap<>();
        // The same keys the GCM bundle carries are copied into a string map, so they arrive as an
        // FCM data payload.
        for (String key : tracked.keySet()) {
            data.put(key, tracked.getString(key));
        }
        Robolectric.buildService(PushSdk.FcmListener.class).create().get().onMessageReceived(new RemoteMessage("SENDER", data));
        Notification n = awaitNotification(1);
        assertEquals("{\"messageId\":\"m1\"}", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("messageDeliveryReceiptData"));
        // Waits for the collector to queue a receipt, then checks its event.
        assertEquals("RECEIVED", Await.until(() -> servers.collector.receipts.poll()).getString("event"));
    }

    @Test
    public void messageWithoutTitleShowsNothing() throws Exception {
        final Throwable[] crash = {null};
        // The process-wide handler is swapped so that a crash on an SDK background thread is
        // recorded instead of lost. The finally block restores it for later tests.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            Bundle silent = message("silent", null);
            silent.remove("title");
            Robolectric.buildService(PushSdk.GcmListener.class).create().get().onMessageReceived("SENDER", silent);
            // There is no event to wait for when nothing should appear, so a fixed sleep gives
            // background work time to run before the looper is drained.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        assertNull(crash[0]);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void richMessageHasButtonsGroupAndImages() throws Exception {
        MockWebServer images = new MockWebServer();
        // The server answers its first request with the bytes of the app icon; the media URL below
        // points at it.
        images.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png")))));
        images.start();
        try {
            // The group key and description make the SDK post a group summary. largeIcon names a
            // drawable of the app, and media is fetched from the local server.
            String rich = "{" + BUTTONS + ",\"group\":{\"key\":\"news\",\"description\":\"Today\"},"
                    + "\"largeIcon\":{\"sourceType\":\"LOCAL\",\"source\":\"app_icon\"},"
                    + "\"media\":{\"sourceType\":\"REMOTE\",\"source\":\"" + images.url("/media.png") + "\",\"expandable\":true}}";
            Robolectric.buildService(PushSdk.GcmListener.class).create().get().onMessageReceived("SENDER", message("rich", rich));
            // Two entries: the message and its group summary, which awaitNotification passes over.
            Notification n = awaitNotification(2);
            assertEquals(4, n.actions.length);
            assertEquals("Reply", n.actions[0].title.toString());
            // The reply button must carry RemoteInputs so the user can type an answer.
            assertNotNull(n.actions[0].getRemoteInputs());
            assertEquals("news", n.getGroup());
            assertNotNull(n.getLargeIcon());
            // A picture extra shows that the downloaded media was set as the big picture.
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            // Exactly one request: the media image is fetched once.
            assertEquals(1, images.getRequestCount());

            // a buttons value that is no list: the message shows without buttons
            Robolectric.buildService(PushSdk.GcmListener.class).create().get().onMessageReceived("SENDER", message("odd", "{\"buttons\":\"Reply\"}"));
            // After two entries comes this ungrouped message, so three is the new total; a
            // non-list buttons value must not stop the notification.
            awaitNotification(3);
        } finally {
            images.shutdown();
        }
    }

    /**
     * Registered by class through setReplyActionListenerClass, so the test never holds the
     * instance; the static field is how it reads what the listener got.
     */
    public static class Replies implements ReplyActionListener {
        static ReplyActionResult last;

        @Override
        public void onReceive(@NonNull Context context, @NonNull ReplyActionResult result) {
            last = result;
        }
    }

    /**
     * Assumes each action's PendingIntent wraps a broadcast. Idling the main looper makes the
     * receiver run before the caller asserts.
     */
    private void tap(Notification.Action action) {
        app.sendBroadcast(shadowOf(action.actionIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonTapsReachTheirHandlers() throws Exception {
        PushSdk.setReplyActionListenerClass(app, Replies.class);
        // Clearing the cached listener makes the SDK find the listener again from the class set
        // above.
        ReplyListenerRegistry.Holder.INSTANCE.replyListener = null; // as in a new process
        Robolectric.buildService(PushSdk.GcmListener.class).create().get().onMessageReceived("SENDER", message("rich", "{" + BUTTONS + "}"));
        Notification n = awaitNotification(1);
        // The notification id is read from the dismiss button's intent; -1 if the extra is absent.
        int id = shadowOf(n.actions[3].actionIntent).getSavedIntent().getIntExtra("toast.push.richmessage.notification.id", -1);

        Intent reply = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        // The typed text is keyed by the id that the reply intent names under REPLY_INPUT_ID.
        typed.putCharSequence(reply.getStringExtra("REPLY_INPUT_ID"), "hello");
        // Attaches the text as a RemoteInput result, as the system does when the user sends a
        // reply.
        RemoteInput.addResultsToIntent(n.actions[0].getRemoteInputs(), reply, typed);
        app.sendBroadcast(reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", Replies.last.getUserInput().toString());
        // The reply must name the notification it came from.
        assertEquals(id, Replies.last.getNotificationId());

        tap(n.actions[3]);
        // The dismiss button must cancel the notification with that id.
        assertNull(shadowOf(manager).getNotification(id));

        tap(n.actions[1]);
        // The open button must start the app's launcher activity.
        assertEquals("com.milevo.camera.CameraActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // The OPEN_URL intent can only resolve if some activity accepts an https VIEW intent in
        // the DEFAULT category; this registers one.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        tap(n.actions[2]);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The started intent is a VIEW of the button's link.
        assertEquals("https://example.com/news", opened.getDataString());

        // an app's own button, built with the public builder
        app.sendBroadcast(NotificationAction.builderFromMap(app, new HashMap<String, String>()).setButtonType(ButtonInfo.ButtonType.OPEN_URL)
                .setNotificationId(id).setChannel("APPKEY").putParameter(ActionParameterKey.URL, "https://example.com/own").build());
        // An app-built OPEN_URL button with its own URL, sent straight as a broadcast; idling runs
        // the SDK's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/own", shadowOf(app).getNextStartedActivity().getDataString());

        // an app without a launcher activity still shows the message; its open button opens nothing
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, "com.milevo.camera.CameraActivity"));
        // The dismiss above left no notification posted, so the new message makes the count one.
        Robolectric.buildService(PushSdk.GcmListener.class).create().get().onMessageReceived("SENDER", message("nolauncher", "{" + BUTTONS + "}"));
        n = awaitNotification(1);
        tap(n.actions[1]);
        // Null: the open button started nothing, because there is no launcher activity to resolve.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
