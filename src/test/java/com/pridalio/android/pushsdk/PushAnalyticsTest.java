/*
 * Tests the receipts PushAnalytics sends for received and opened messages to a PushServers
 * collector started once for the class, and what happens when the collector refuses them. A
 * refused event goes to a resend file in the app's files directory and is sent again when an
 * activity starts or the device is back online; an audit log is posted if the file cannot be
 * written. Await.until idles the main looper between probes, so results delivered there are seen.
 * The servers are shared, so each test starts with the refusal count at zero, and each test that
 * turns refusal on turns it back off.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.pushsdk.analytics.ResendQueue;
import com.pridalio.android.pushsdk.internal.ActivityLifecycleObserver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PushServers;

/** Message receipts sent to the push collector stand-in, and the resend of refused ones. */
@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {
    private static final String COLLECTOR = "http://" + PushServers.COLLECTOR_HOST;
    /**
     * Its collector queue, refusal switch and log store persist from one test to the next.
     */
    private static PushServers servers;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        servers = PushServers.start("APPKEY");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.stop();
    }

    @Before
    public void countRefusalsAfresh() {
        // Reset so the count of refused tries a test checks starts from zero.
        servers.collector.refused.set(0);
    }

    private static Bundle message(String messageId) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Hi");
        bundle.putString("body", "There");
        bundle.putString("messageDeliveryReceipt", "true");
        // The data object comes back in the receipt under the same key, where the tests read
        // messageId.
        bundle.putString("messageDeliveryReceiptData", "{\"messageId\":\"" + messageId + "\"}");
        return bundle;
    }

    @Test
    public void receivedAndOpenedEventsReachTheCollectorOnce() throws Exception {
        assertFalse(PushAnalytics.isInitialize(app));
        assertTrue(PushAnalytics.initialize(app, COLLECTOR, "APPKEY"));
        assertTrue(PushAnalytics.isInitialize(app));

        Locale language = Locale.getDefault();
        Locale.setDefault(new Locale("fa")); // a device language with its own digits
        try {
            PushAnalytics.onReceived(app, message("m1"));
        } finally {
            Locale.setDefault(language);
        }
        // poll returns null while the queue is empty, which Await.until treats as not yet.
        JSONObject receipt = Await.until(() -> servers.collector.receipts.poll());
        assertEquals("RECEIVED", receipt.getString("event"));
        assertEquals("m1", receipt.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
        // Java's \d matches only ASCII digits, so under the fa locale the timestamp must still use
        // 0–9, in the form yyyy-MM-ddTHH:mm:ss.SSS with a ±hh:mm offset.
        assertTrue(receipt.getString("eventDateTime").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:\\d\\d"));

        Intent opened = PushAnalytics.newIntentForOpenedEvent(new Intent(app, Activity.class), message("m1"));
        PushAnalytics.onOpened(app, opened);
        PushAnalytics.onOpened(app, opened);
        PushAnalytics.onReceived(app, message("m2"));
        assertEquals("OPENED", Await.until(() -> servers.collector.receipts.poll()).getString("event"));
        // the second onOpened of the same message sent nothing: next comes m2's receipt
        receipt = Await.until(() -> servers.collector.receipts.poll());
        assertEquals("RECEIVED", receipt.getString("event"));
        assertEquals("m2", receipt.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
    }

    @Test
    public void refusedEventIsResentWhenAnActivityStarts() throws Exception {
        // the observer registers once per process; this test's Application is a new one
        Field registered = ActivityLifecycleObserver.class.getDeclaredField("registered");
        // Clearing the flag lets register run again for this test's Application.
        registered.setAccessible(true);
        registered.set(ActivityLifecycleObserver.getInstance(), false);
        ActivityLifecycleObserver.getInstance().register(app);

        PushAnalytics.initialize(app, COLLECTOR, "APPKEY");
        servers.collector.setRefusing(true);
        PushAnalytics.onReceived(app, message("m3"));
        Await.until(() -> new File(app.getFilesDir(), "tc_push_resend.bin").exists());
        // The collector refused two tries before the event was written to the resend file.
        assertEquals(2, servers.collector.refused.get());
        servers.collector.setRefusing(false);

        // Starting an activity sets off the resend through the lifecycle observer.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        JSONObject receipt = Await.until(() -> servers.collector.receipts.poll());
        assertEquals("RECEIVED", receipt.getString("event"));
        assertEquals("m3", receipt.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
        // the resend keeps no activity once it is destroyed
        WeakReference<Activity> destroyed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        screen = null;
        // Keeps collecting garbage until the weak reference clears; a false result counts as not
        // yet.
        Await.until(() -> {
            System.gc();
            return destroyed.get() == null;
        });
    }

    @Test
    public void refusedEventThatCannotBeQueuedSendsAnAuditLog() throws Exception {
        PushAnalytics.initialize(app, COLLECTOR, "APPKEY");
        // A directory at the queue file's path makes writing the file fail.
        assertTrue(new File(app.getFilesDir(), "tc_push_resend.bin").mkdirs()); // the queue's file can't be written
        // Earlier logs are dropped, so the first post read is this test's.
        servers.logs.clear();
        servers.collector.setRefusing(true);
        try {
            PushAnalytics.onReceived(app, message("m8"));
            JSONObject log = new JSONObject(Await.until(() -> servers.logs.posts().isEmpty() ? null : servers.logs.posts().get(0)));
            assertEquals("ANALYTICS", log.getString("logType"));
            assertEquals("m8", log.getString("messageId"));
        } finally {
            // Turned back off even on failure, since later tests share the servers.
            servers.collector.setRefusing(false);
        }
    }

    @Test
    public void eventsWaitingWhileOfflineAreAllResentOnceOnline() throws Exception {
        PushAnalytics.initialize(app, COLLECTOR, "APPKEY");
        servers.collector.setRefusing(true);
        File queued = new File(app.getFilesDir(), "tc_push_resend.bin");
        PushAnalytics.onReceived(app, message("m4"));
        Await.until(() -> queued.exists());
        // The file length after one event; it grows once the second is queued.
        long one = queued.length();
        PushAnalytics.onReceived(app, message("m5"));
        Await.until(() -> queued.length() > one);
        servers.collector.setRefusing(false);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE); // a normal permission, granted at install
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the resend thread sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The resend starts while offline; the network comes back only after its first check.
        ResendQueue.InstanceHolder.getInstance().startResend(app);
        Thread.sleep(1000); // the resend thread finds the device offline and waits its retry delay
        shadowOf(connectivity).setActiveNetworkInfo(online);
        HashSet<String> resent = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            resent.add(Await.until(() -> servers.collector.receipts.poll()).getJSONObject("messageDeliveryReceiptData").getString("messageId"));
        }
        // Compared as a set, since the two may arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList("m4", "m5")), resent);
    }

    @Test
    public void openedEventKeepsNoActivityOnceItIsDestroyed() throws Exception {
        PushAnalytics.initialize(app, COLLECTOR, "APPKEY");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The activity itself is the context for the opened event, and is then checked to be
        // collectable once destroyed.
        PushAnalytics.onOpened(screen.get(), PushAnalytics.newIntentForOpenedEvent(new Intent(app, Activity.class), message("m6")));
        assertEquals("OPENED", Await.until(() -> servers.collector.receipts.poll()).getString("event"));
        WeakReference<Activity> destroyed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        screen = null;
        Await.until(() -> {
            System.gc();
            return destroyed.get() == null;
        });
    }

    @Test
    public void halfSecondSendTimeoutEndsAStalledSend() throws Exception {
        MockWebServer stalled = new MockWebServer(); // a collector that takes the request and never answers
        // Two stalled responses, one for each try the send makes before it queues the event.
        stalled.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        stalled.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        stalled.start();
        PushAnalytics.setSendTimeout(TimeUnit.MILLISECONDS, 500);
        try {
            PushAnalytics.initialize(app, stalled.url("/").toString(), "APPKEY");
            PushAnalytics.onReceived(app, message("m7"));
            // both tries time out, and the event waits in the resend queue
            Await.until(() -> new File(app.getFilesDir(), "tc_push_resend.bin").exists());
            // Both tries reached the server and each ended after the 500 ms timeout.
            assertEquals(2, stalled.getRequestCount());
        } finally {
            // Set back to 20 s so later tests are not bound by the half-second timeout.
            PushAnalytics.setSendTimeout(TimeUnit.SECONDS, 20);
            stalled.shutdown();
        }
    }
}
