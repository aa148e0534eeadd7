/*
 * Base for Robolectric tests that run the app against a local Gateway. Once per test class it
 * registers the BouncyCastle provider, starts a Gateway in the shared static field and stops it
 * when the class ends. Before each test it resets the Gateway's launching answer to status 200,
 * clears the Gateway's recorded requests and the UnityPlayer messages, and builds a fresh
 * CameraActivity. The helpers build launching JSON, run Gamebase.initialize and wait for its
 * callback. They wait on a queue while running the main looper, so callbacks posted to the main
 * thread are delivered.
 */
package com.pridalio.android.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milevo.camera.CameraActivity;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.unity3d.player.UnityPlayer;

import java.security.Security;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Gateway;

/** Gamebase tests run against the gateway stand-in, in the app as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {
    /**
     * Shared by every test of a class. A test that stops it must put a started Gateway back,
     * because stopGateway stops whatever this field holds.
     */
    protected static Gateway gateway;
    protected CameraActivity activity;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Security.addProvider returns -1 without adding anything when the provider is already
        // installed, so running this for each test class is harmless.
        Security.addProvider(new BouncyCastleProvider());
        gateway = new Gateway().start();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.stop();
    }

    @Before
    public void launchApp() throws Exception {
        // These run before the activity is built, so anything its setup requests sees status 200
        // and is recorded in the emptied lists.
        gateway.setLaunching(launching(200));
        gateway.received.clear();
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /** A launching description with the given status code; tests change what they need. */
    protected static JSONObject launching(int status) throws JSONException {
        JSONObject app = new JSONObject()
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", "guest-client")))
                .put("customerService", new JSONObject().put("url", "https://cs.example/help").put("info", "help"))
                .put("install", new JSONObject().put("url", "market://details?id=com.Qualaria.Bixa"))
                .put("sandbox", true);
        JSONObject launching = new JSONObject()
                .put("status", new JSONObject().put("code", status).put("message", "status " + status))
                .put("app", app)
                .put("tcgbClient", new JSONObject().put("forceRemoteSettings",
                        new JSONObject().put("log", new JSONObject().put("policy", "SDK"))));
        return new JSONObject().put("launching", launching)
                .put("tcProduct", new JSONObject().put("push", new JSONObject().put("appKey", "push-app-key"))
                        .put("iap", new JSONObject().put("appKey", "iap-app-key")))
                .put("tcIap", new JSONArray().put(new JSONObject().put("storeCode", "GG").put("id", "1001")));
    }

    /** Gamebase.initialize as a game calls it; answers the LaunchingInfo or the error. */
    protected Object initialize(GamebaseConfiguration configuration) throws InterruptedException {
        // The callback may run on another thread; the blocking queue hands its value to the test
        // thread.
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        Gamebase.initialize(activity, configuration, new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                // The exception wins when both are set. LinkedBlockingQueue rejects null, so a
                // callback with both arguments null throws here.
                answer.add(exception != null ? exception : data);
            }
        });
        return await(answer);
    }

    protected static GamebaseConfiguration.Builder configuration() {
        return new GamebaseConfiguration.Builder("bixa-app", "1.0.0");
    }

    /** Waits up to 15 s for a value, letting the main looper run meanwhile. */
    protected static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        // There are 300 rounds of at most 50 ms each, so about 15 s in total. Each round idles the
        // main looper before polling, so work posted to the main thread runs while the test waits.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        // The test fails instead of hanging when no value arrives.
        throw new AssertionError("no answer in time");
    }
}
