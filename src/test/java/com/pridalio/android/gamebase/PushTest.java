/*
 * Exercises the push feature end to end against push servers that are started once for the whole
 * class. The tests cover registration and query through the push API, the error codes returned
 * before login and for an unrecognised app key, and how incoming message payloads become
 * notifications and delivery receipts. All tests share one server pair, so each test clears a
 * server queue before reading from it. Inherited helpers set up the login state and supply the
 * callbacks (done, data, answer, errorCode) whose outcome each assertion reads.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.milevo.camera.CameraActivity;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.push.fcm.PushFCMListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PushServers;

public class PushTest extends FeatureTestBase {
    /**
     * Shared by every test, so its registration and receipt queues still hold whatever earlier
     * tests left in them.
     */
    private static PushServers servers;

    @BeforeClass
    public static void startPushServers() throws Exception {
        // The push API accepts this app key; a launching response that carries any other key gets
        // refused, as in the error test.
        servers = PushServers.start("push-app-key");
    }

    @AfterClass
    public static void stopPushServers() throws Exception {
        servers.stop();
    }

    /**
     * Looks a view id up by resource name in the app's package, because the notification layout is
     * checked through its inflated remote view; getIdentifier returns 0 for an unknown name, and
     * findViewById(0) then finds nothing.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void registerAndQueryCarryTheAgreementsAndLanguage() throws Exception {
        loggedIn();
        // Without this clear, the poll below could return a registration left by another test
        // instead of this one.
        servers.api.registrations.clear();
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, true, "ko"), done());
        assertEquals("done", answer());
        // poll returns null after five seconds, so a registration that never arrives fails on the
        // next line rather than hanging the test.
        JSONObject token = servers.api.registrations.poll(5, TimeUnit.SECONDS);
        assertEquals("U1", token.getString("uid"));
        assertEquals("ko", token.getString("language"));
        assertEquals(true, token.getBoolean("isNightAdAgreement"));

        // The query must return the same three flags that were registered: push enabled, ad
        // agreement off and night ad agreement on.
        Gamebase.Push.queryPush(activity, this.<PushConfiguration>data());
        PushConfiguration queried = (PushConfiguration) answer();
        assertTrue(queried.pushEnabled && !queried.adAgreement && queried.adAgreementNight);
    }

    @Test
    public void pushGivesItsErrorBeforeLoginAndThePushApisRefusal() throws Exception {
        loggedOut();
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, true), done());
        // Before login both register and query answer with error 2.
        assertEquals(2, errorCode());
        Gamebase.Push.queryPush(activity, this.<PushConfiguration>data());
        assertEquals(2, errorCode());
        // A 200 launching response whose push app key is replaced; it is set before loggedIn so
        // the login works with this key, and registration is then refused with 5101.
        JSONObject unknownKey = launching(200);
        unknownKey.getJSONObject("tcProduct").getJSONObject("push").put("appKey", "unknown-key");
        gateway.setLaunching(unknownKey);
        loggedIn();
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, true), done());
        assertEquals(5101, errorCode());
    }

    @Test
    public void eachPushIsDrawnFromItsOwnPayload() throws Exception {
        // a device that reports no running process (a null list) is in the background
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // Every push in this test is posted under notification id 1, so the second payload
        // replaces the first and each getNotification(1) reads the latest one.
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        Map<String, String> withIcon = new HashMap<>();
        withIcon.put("title", "Event");
        // The icon URL is a resource name rather than a URL, and the colour values are not hex
        // colours; the notification must still be drawn with its title.
        withIcon.put("gamebase_push_icon_url", "app_icon");
        withIcon.put("gamebase_push_title_color", "gold");
        Robolectric.buildService(PushFCMListener.class).create().get().onMessageReceived(new RemoteMessage("fcm", withIcon));
        assertEquals("Event", ((TextView) shadowOf(notifications).getNotification(1).contentView.apply(activity, null)
                .findViewById(id("notification.title"))).getText().toString());

        Map<String, String> plain = new HashMap<>();
        plain.put("title", "Plain");
        plain.put("gamebase_push_body_color", "blue-ish");
        Robolectric.buildService(PushFCMListener.class).create().get().onMessageReceived(new RemoteMessage("fcm", plain));
        View remote = shadowOf(notifications).getNotification(1).contentView.apply(activity, null);
        assertEquals("Plain", ((TextView) remote.findViewById(id("notification.title"))).getText().toString());
        // The plain payload carries no icon URL, yet the icon view still gets a drawable, so some
        // default icon is always set.
        assertNotNull(((ImageView) remote.findViewById(id("notification.icon"))).getDrawable());
    }

    @Test
    public void pushInTheBackgroundShowsTheNotificationAndReportsReceivedAndOpened() throws Exception {
        loggedIn();
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, true), done());
        assertEquals("done", answer());
        // Registration happens first; any receipts it caused are cleared so that each await below
        // reads only this push's receipts.
        servers.collector.receipts.clear();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getApplicationInfo().processName, 1, null);
        // The app's own process reported as IMPORTANCE_CACHED puts the app in the background, the
        // case in which the notification is shown.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        MockWebServer images = new MockWebServer();
        // A local server hands back the app icon's PNG bytes as the big picture, so the image
        // download succeeds without a network.
        images.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png")))));
        Map<String, String> data = new HashMap<>();
        data.put("title", "Event");
        data.put("body", "Double gold today");
        data.put("gamebase_push_big_picture_url", images.url("/big.png").toString());
        data.put("gamebase_push_mini_icon_name", "app_icon");
        data.put("messageDeliveryReceipt", "true");
        // With messageDeliveryReceipt set to "true", receipts are sent, and the OPENED receipt
        // echoes this JSON back as an object.
        data.put("messageDeliveryReceiptData", "{\"messageId\":\"m1\"}");

        Robolectric.buildService(PushFCMListener.class).create().get().onMessageReceived(new RemoteMessage("fcm", data));
        // The picture is asserted after shutdown, so it must already have been fetched while
        // onMessageReceived ran.
        images.shutdown();
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Gamebase Notification", shown.getChannelId());
        assertEquals(activity.getResources().getIdentifier("push_remote_view_layout", "layout", activity.getPackageName()),
                shown.contentView.getLayoutId());
        View remote = shown.contentView.apply(activity, null);
        assertEquals("Event", ((TextView) remote.findViewById(id("notification.title"))).getText().toString());
        assertEquals(View.VISIBLE, remote.findViewById(id("notification.right_icon")).getVisibility());
        // The mini icon name "app_icon" resolves to the application's own icon as the small icon.
        assertEquals(activity.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        // The body text shows up as the summary text of the big-picture style.
        assertEquals("Double gold today", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals("RECEIVED", await(servers.collector.receipts).getString("event"));

        // The pending intent saved in the notification is launched as CameraActivity, much as
        // tapping the notification would; starting it must send the OPENED receipt.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(CameraActivity.class, opened).setup();
        JSONObject receipt = await(servers.collector.receipts);
        assertEquals("OPENED", receipt.getString("event"));
        assertEquals("m1", receipt.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
    }
}
