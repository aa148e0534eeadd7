package com.pridalio.android.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.unityplugin.GamebasePlugin;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/** Helpers over GatewayTestBase: the Unity bridge, a guest login, and clean-up of the SDK's singletons. */
public abstract class CoreTestBase extends GatewayTestBase {

    @Before
    public void createPlugin() {
        // Only the construction matters and the instance is dropped, so whatever the constructor
        // registers happens again before every test.
        new GamebasePlugin();
    }

    @After
    public void cleanUp() {
        // Each call resets a process-wide singleton, so timers, observers and the socket from one
        // test do not carry into the next.
        Heartbeat.getInstance().stop();
        LaunchingManager.getInstance().initialize(false); // stops the status poll of this test's launching
        Gamebase.removeAllObserver();
        Gamebase.removeAllServerPushEvent();
        GamebaseWebSocket.getInstance().disconnect();
    }

    /** A Unity request message for the bridge. */
    protected static String unityMessage(String scheme, String jsonData) throws Exception {
        // The handle is always 7, so replies can only be told apart by scheme, as unityText does.
        return new JSONObject().put("scheme", scheme).put("handle", 7).put("gameObjectName", "GameObject")
                .put("responseMethodName", "OnResponse").put("jsonData", jsonData).toString();
    }

    protected static String sync(String scheme, String jsonData) throws Exception {
        return DelegateManager.getInstance().getSync(unityMessage(scheme, jsonData));
    }

    /** Waits for the next UnitySendMessage reply carrying the scheme; returns its NativeMessage JSON. */
    protected static JSONObject unityReply(String scheme) throws Exception {
        waitFor(() -> unityText(scheme) != null);
        return new JSONObject(unityText(scheme));
    }

    private static String unityText(String scheme) {
        for (UnityPlayer.Message message : UnityPlayer.sentMessages) {
            // The scheme is matched with its JSON quotes, so one scheme cannot match as a
            // substring of a longer one. The first match wins and nothing is removed, so a second
            // reply with the same scheme returns the first one again.
            if (message.text.contains("\"" + scheme + "\"")) {
                return message.text;
            }
        }
        return null;
    }

    /** Polls a condition for up to 15 s while the main looper runs. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 50 ms make about 15 s, not counting the time the looper takes.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Initializes (popups off) and logs in as a guest; the gateway answers idPLogin with a member and token. */
    protected AuthToken loginAsGuest() throws Exception {
        gateway.handle("gateway/idPLogin", request -> new JSONObject()
                .put("member", new JSONObject().put("userId", "user-7").put("appId", "bixa-app"))
                .put("token", new JSONObject().put("accessToken", "token-7")));
        gateway.handle("gateway/logout", request -> new JSONObject());
        initialize(configuration().build());
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        Gamebase.login(activity, "guest", new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken data, GamebaseException exception) {
                answer.add(exception != null ? exception : data);
            }
        });
        // The callback queues the exception if there is one and the token otherwise, so anything
        // but an AuthToken fails with its text.
        Object token = await(answer);
        if (!(token instanceof AuthToken)) {
            throw new AssertionError("login failed: " + token);
        }
        return (AuthToken) token;
    }
}
