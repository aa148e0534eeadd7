/*
 * Tests registration and query through both entry points: a settings map, as a plugin passes it,
 * and the PushParams builder. The server records each registration body. PushServers is started
 * once for KEY and NEWKEY; before each test its recorded registrations are cleared and the
 * settings map is refilled. registerWithMap checks the synchronous return code and then waits for
 * the code the callback delivers. The tests read the server's recorded bodies, the audit log posts
 * and the SDK's shared preferences to see what was sent and stored.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.pridalio.android.pushsdk.listener.DefaultPushSdkADMHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PushServers;

/** Register, query, token refresh, ADM/Tencent providers and the audit log, against the push stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    private static final String KEY = "APPKEY";
    private static PushServers servers;
    /**
     * Built per test instance and taken through the full setup lifecycle, so the map's "activity"
     * is a resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Map<String, Object> settings = new HashMap<>();

    @BeforeClass
    public static void startServers() throws Exception {
        servers = PushServers.start(KEY, "NEWKEY");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.stop();
    }

    @Before
    public void gamebaseSettings() {
        // Clearing makes each poll() see only this test's registrations.
        servers.api.registrations.clear();
        // The map's keys are the option names that the map-based register and query read.
        settings.put("activity", activity);
        settings.put("pushType", "GCM");
        settings.put("senderId", "SENDER");
        settings.put("serverUrl", "https://api-push.cloud.pridalio.com");
        settings.put("channel", "default");
        settings.put("country", "KR");
        settings.put("language", "ko");
        settings.put("isNotificationAgreement", true);
        settings.put("isAdAgreement", false);
        settings.put("isNightAdAgreement", false);
    }

    private int registerWithMap(String appKey, String uid) throws Exception {
        // -1 means the callback has not fired. The supplier returns null until a code of zero or
        // more arrives, so the wait goes on until then.
        final int[] fired = {-1};
        assertEquals(PushSdk.ERROR_NONE, PushSdk.register(appKey, uid, error -> fired[0] = error, settings));
        return Await.until(() -> fired[0] >= 0 ? fired[0] : null);
    }

    @Test
    public void registerSendsTheTokenWithItsAgreements() throws Exception {
        assertEquals(PushSdk.ERROR_NONE, registerWithMap(KEY, "user1"));
        JSONObject body = servers.api.registrations.poll();
        // The expected token comes from InstanceID with the same sender and a GCM scope; the SDK
        // must register that one.
        String token = InstanceID.getInstance(activity).getToken("SENDER", "GCM");
        assertEquals(token, body.getString("token"));
        assertEquals("GCM", body.getString("pushType"));
        assertEquals("user1", body.getString("uid"));
        assertEquals("KR", body.getString("country"));
        assertTrue(body.getBoolean("isNotificationAgreement"));
        assertFalse(body.getBoolean("isAdAgreement"));
        // no analytics URL in the map: the zone's collector, over HTTPS
        assertEquals("https://" + PushServers.COLLECTOR_HOST, activity.getSharedPreferences("toast.pushsdk.analytics", 0)
                .getString("toast.pushsdk.analytics.url", null));

        // The stored analytics URL must be the zone's collector over HTTPS, since the map gives
        // none. A second registration then goes through the builder with FCM and ad agreement on.
        final PushRegisterResult[] result = {null};
        PushSdk.register(new PushParams.Builder(activity, KEY, "user2", PushType.fcm("SENDER")).setAdAgreement(true).build(),
                r -> result[0] = r);
        assertEquals(PushSdk.ERROR_NONE, Await.until(() -> result[0]).getCode());
        // The test expects the FCM registration to hand back the same token as the GCM one.
        assertEquals(token, result[0].getToken());
        body = servers.api.registrations.poll();
        assertEquals("user2", body.getString("uid"));
        assertTrue(body.getBoolean("isAdAgreement"));

        settings.remove("senderId");
        // Without a sender id the call is rejected synchronously, before any callback.
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register(KEY, "user1", error -> { }, settings));
    }

    @Test
    public void queryGivesWhatTheServerHolds() throws Exception {
        assertEquals(PushSdk.ERROR_NONE, registerWithMap(KEY, "user1"));
        // Holds the callback's error code and its info map.
        final Object[] fired = {null, null};
        assertEquals(PushSdk.ERROR_NONE, PushSdk.query(KEY, "user1", (error, info) -> {
            fired[0] = error;
            fired[1] = info;
        }, settings));
        assertEquals(PushSdk.ERROR_NONE, Await.until(() -> fired[0]));
        Map<?, ?> info = (Map<?, ?>) fired[1];
        // The agreements in the query answer are the ones the map-based register sent.
        assertEquals(Boolean.TRUE, info.get("isNotificationAgreement"));
        assertEquals(Boolean.FALSE, info.get("isAdAgreement"));
        assertEquals("GCM", info.get("pushType"));

        final PushQueryResult[] result = {null};
        PushSdk.query(new PushParams.Builder(activity, KEY, "user1", PushType.gcm("SENDER")).build(), r -> result[0] = r);
        assertEquals(PushSdk.ERROR_NONE, Await.until(() -> result[0]).getCode());
        assertTrue(result[0].getTokenInfo().isNotificationAgreement());
        assertEquals("user1", result[0].getTokenInfo().getUid());

        // NEWKEY exists on the server, but no token was ever registered for it
        result[0] = null;
        // NEWKEY is known to the server, but no token was registered under it, so the query fails
        // and brings no token info.
        PushSdk.query(new PushParams.Builder(activity, "NEWKEY", "user1", PushType.gcm("SENDER")).build(), r -> result[0] = r);
        assertEquals(PushSdk.ERROR_SERVER_FAIL, Await.until(() -> result[0]).getCode());
        assertNull(result[0].getTokenInfo());
    }

    @Test
    public void tokenRefreshRegistersTheNewTokenWithTheOldOne() throws Exception {
        assertEquals(PushSdk.ERROR_NONE, registerWithMap(KEY, "user1"));
        String old = servers.api.registrations.poll().getString("token");
        // the provider hands out a new token
        activity.getSharedPreferences("com.google.android.gms.iid.standin", 0).edit().clear().commit();
        // onTokenRefresh is called directly on a created FcmIdListener.
        Robolectric.buildService(FcmIdListener.class).create().get().onTokenRefresh();
        JSONObject body = Await.until(() -> servers.api.registrations.poll());
        // The re-registration carries the previous token as oldToken, and the country from the
        // earlier registration.
        assertEquals(old, body.getString("oldToken"));
        assertEquals("KR", body.getString("country"));
        final String token = body.getString("token");
        // The preferences name joins the app key, uid and push type; the test waits until the new
        // token is saved there.
        Await.until(() -> token.equals(activity.getSharedPreferences("toast.pushsdk.APPKEY.user1@GCM", 0).getString("token", null)));
    }

    @Test
    public void admAndTencentRegistrationsReachTheServer() throws Exception {
        final PushRegisterResult[] result = {null};
        PushSdk.register(new PushParams.Builder(activity, KEY, "user1", PushType.adm()).build(), r -> result[0] = r);
        // Idling delivers ADM's registration broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // DefaultPushSdkADMReceiver got ADM's registration broadcast and handed it to the handler service
        Intent handover = shadowOf(activity.getApplication()).getNextStartedService();
        // Running the handler with the recorded intent finishes registration and fires the
        // callback.
        Robolectric.buildService(DefaultPushSdkADMHandler.class, handover).create().startCommand(0, 1);
        assertEquals(PushSdk.ERROR_NONE, Await.until(() -> result[0]).getCode());
        JSONObject body = servers.api.registrations.poll();
        assertEquals("ADM", body.getString("pushType"));
        assertEquals(result[0].getToken(), body.getString("token"));

        result[0] = null;
        // Tencent needs a numeric access id and an access key.
        PushSdk.register(new PushParams.Builder(activity, KEY, "user1", PushType.tencent(2100L, "XGKEY")).build(), r -> result[0] = r);
        assertEquals(PushSdk.ERROR_NONE, Await.until(() -> result[0]).getCode());
        assertEquals("TENCENT", servers.api.registrations.poll().getString("pushType"));
    }

    @Test
    public void failedRegisterSendsAnAuditLog() throws Exception {
        // The key is valid only for the first registration, which saves a token. It is then
        // removed so the second registration fails on the server.
        servers.api.appKeys.add("GONEKEY");
        assertEquals(PushSdk.ERROR_NONE, registerWithMap("GONEKEY", "user1"));
        String token = servers.api.registrations.poll().getString("token");
        servers.api.appKeys.remove("GONEKEY");
        // Cleared so the first log post afterwards is the one from the failed registration.
        servers.logs.clear();

        assertEquals(PushSdk.ERROR_SERVER_FAIL, registerWithMap("GONEKEY", "user1"));
        // Waits until the log collector has at least one post and parses the first.
        JSONObject log = new JSONObject(Await.until(() -> servers.logs.posts().isEmpty() ? null : servers.logs.posts().get(0)));
        assertEquals("REGISTER", log.getString("logType"));
        assertEquals("GONEKEY", log.getString("appKey"));
        assertEquals("YOUR_LOG_PROJECT_KEY", log.getString("projectName"));
        // The audit log names the token saved by the earlier successful registration.
        assertEquals(token, log.getString("oldToken"));
    }
}
