package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;
import com.milevo.camera.CameraActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs: server push (kickout and other types), the presence heartbeat and the observers. */
public class ServerPushJobsTest extends CoreTestBase {
    /**
     * Heartbeat.intervalMs is static and shared across tests, so the value in force before the
     * test is kept here and restored after it.
     */
    private long interval;

    @Before
    public void shortHeartbeat() {
        interval = Heartbeat.intervalMs;
        // At 200 ms two heartbeats arrive quickly, and three silent periods last only 600 ms.
        Heartbeat.intervalMs = 200;
    }

    @After
    public void restoreHeartbeat() {
        Heartbeat.intervalMs = interval;
    }

    /**
     * Builds a frame whose header carries the serverPush block, whose result is a string naming
     * the type as its reason, and whose popup holds English text. kick sets disconnect,
     * stopHeartbeat, popup and logout all together. For example, pushFrame("notice", "stamp-2",
     * false) gives the result {"reason":"notice"} with every flag false.
     */
    private static JSONObject pushFrame(String type, String stamp, boolean kick) throws Exception {
        JSONObject serverPush = new JSONObject().put("type", type).put("version", "1.0").put("stamp", stamp)
                .put("disconnect", kick).put("stopHeartbeat", kick).put("popup", kick).put("logout", kick);
        return new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                        .put("resultMessage", "SUCCESS").put("serverPush", serverPush))
                .put("result", "{\"reason\":\"" + type + "\"}")
                .put("popup", new JSONObject().put("defaultLanguage", "en").put("messages", new JSONObject()
                        .put("en", new JSONObject().put("title", "Signed out").put("message", "Another device signed in"))));
    }

    private static int heartbeats() {
        // Counts every heartbeat request the gateway has received so far in this test run.
        return gateway.received("presence/heartbeat").size();
    }

    /** Waits three heartbeat periods and tells whether no heartbeat was sent meanwhile. */
    private static boolean heartbeatStopped() throws Exception {
        int before = heartbeats();
        // With the 200 ms interval this sleeps 600 ms, during which a running heartbeat would send
        // about three requests.
        Thread.sleep(3 * Heartbeat.intervalMs);
        return heartbeats() == before;
    }

    @Test
    public void heartbeatRunsWhileLoggedInAndReportsFailures() throws Exception {
        loginAsGuest();
        // Waiting for two heartbeats shows that it repeats, rather than sending only once at
        // login.
        waitFor(() -> heartbeats() >= 2);
        JSONObject payload = new JSONObject(gateway.received("presence/heartbeat").get(0).getString("payload"));
        assertEquals("user-7", payload.getString("userId"));
        assertEquals("token-7", gateway.received("presence/heartbeat").get(0).getJSONObject("headers")
                .getString("X-TCGB-Access-Token"));

        // a failing heartbeat reaches the Java observer and Unity's (gamebase://addObserver)
        BlockingQueue<ObserverMessage> messages = new LinkedBlockingQueue<>();
        Gamebase.addObserver(messages::add);
        sync("gamebase://addObserver", "");
        // The gateway answers heartbeats with server code -4000001; observers receive it as
        // GamebaseError.INVALID_PARAMETER.
        gateway.fail("presence/heartbeat", -4000001, "invalid parameter");
        ObserverMessage message = await(messages);
        assertEquals("heartbeat", message.type);
        assertEquals(GamebaseError.INVALID_PARAMETER, ((Number) message.data.get("code")).intValue());
        assertEquals("heartbeat", new JSONObject(unityReply("gamebase://addObserver").getString("jsonData")).getString("type"));
        // Code 0 with a null message clears the failure, so later heartbeats succeed again.
        gateway.fail("presence/heartbeat", 0, null);

        // logout stops it
        BlockingQueue<Object> loggedOut = new LinkedBlockingQueue<>();
        // The callback queues the exception, or "done" when logout succeeds.
        Gamebase.logout(activity, exception -> loggedOut.add(exception != null ? exception : "done"));
        assertEquals("done", await(loggedOut));
        assertTrue(heartbeatStopped());
    }

    @Test
    public void kickoutAfterLogin() throws Exception {
        loginAsGuest();
        waitFor(() -> heartbeats() >= 1);
        BlockingQueue<ServerPushEventMessage> events = new LinkedBlockingQueue<>();
        Gamebase.addServerPushEvent(events::add);
        sync("gamebase://addServerPushEvent", "");

        // Recorded before the push, so the wait below can tell that a connection was closed after
        // the kickout.
        int closedBefore = gateway.closed.get();
        assertEquals(1, gateway.push(pushFrame("appKickout", "stamp-1", true)));
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Polls every 50 ms up to 100 times (about five seconds), because the alert activity may
        // be started after push returns.
        for (int i = 0; alert == null && i < 100; i++) {
            Thread.sleep(50);
            alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(KickoutAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertTrue(heartbeatStopped());
        // logged out, and the connection the kickout came on is closed (the logout request may open a new one)
        waitFor(() -> Gamebase.getUserID() == null && gateway.closed.get() > closedBefore);
        // The event listener gets nothing yet: a kickout event waits until its alert is closed.
        assertNull(events.poll());

        // the alert shows the push's text; closing it delivers the event
        ActivityController<KickoutAlertActivity> controller = Robolectric.buildActivity(KickoutAlertActivity.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Signed out", shadowOf(dialog).getTitle().toString());
        assertEquals("Another device signed in", shadowOf(dialog).getMessage().toString());
        // Destroying the alert activity is what releases the kickout event to the Java and bridge
        // listeners.
        controller.pause().stop().destroy();
        ServerPushEventMessage message = await(events);
        assertEquals("appKickout", message.type);
        // The event data is the frame's result string, passed on unchanged.
        assertEquals("{\"reason\":\"appKickout\"}", message.data);
        assertEquals("appKickout", new JSONObject(unityReply("gamebase://addServerPushEvent").getString("jsonData"))
                .getString("type"));
    }

    @Test
    public void otherTypesAreForwardedOnceInForegroundUntilRemoved() throws Exception {
        // Only initialize, with no login: non-kickout pushes are forwarded without a logged-in
        // user.
        initialize(configuration().build());
        BlockingQueue<ServerPushEventMessage> events = new LinkedBlockingQueue<>();
        ServerPushEvent event = events::add;
        Gamebase.addServerPushEvent(event);
        gateway.push(pushFrame("notice", "stamp-2", false));
        assertEquals("notice", await(events).type);

        // in the background the event waits for the foreground
        Field tracking = ActivityLifecycleTracker.class.getDeclaredField("tracking");
        tracking.setAccessible(true);
        ((AtomicBoolean) tracking.get(null)).set(false); // tracking is per process; this test's app is a new one
        Field count = ActivityLifecycleTracker.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
        ActivityController<CameraActivity> game = Robolectric.buildActivity(CameraActivity.class).setup();
        game.pause().stop();
        gateway.push(pushFrame("notice", "stamp-3", false));
        // The sleep and the main looper idle let anything queued be delivered, so the null below
        // really means the event was held.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(events.poll());
        // Returning to the foreground releases the event held from stamp-3.
        game.start();
        assertEquals("notice", await(events).type);

        // remove / removeAll stop delivery
        Gamebase.removeServerPushEvent(event);
        // The bridge listener is added again after the Java one was removed; the reply read after
        // stamp-4 shows the bridge still gets events.
        sync("gamebase://addServerPushEvent", "");
        gateway.push(pushFrame("notice", "stamp-4", false));
        unityReply("gamebase://addServerPushEvent");
        UnityPlayer.sentMessages.clear();
        // After the sent messages are cleared, removeAll must silence both the Java and the bridge
        // listeners for stamp-5.
        Gamebase.removeAllServerPushEvent();
        gateway.push(pushFrame("notice", "stamp-5", false));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(events.poll());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
