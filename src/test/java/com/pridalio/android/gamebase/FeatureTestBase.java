package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/** The feature jobs' base: an initialized Gamebase with a guest logged in, callbacks as one queue, Unity's side of the bridge. */
abstract class FeatureTestBase extends GatewayTestBase {
    /**
     * One queue serves every callback, so answers come out in the order the callbacks ran. A test
     * must take each answer before it reads the next.
     */
    protected final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    /** Initializes and logs the guest in afresh; idPLogin answers only what the guest path reads (the account tests serve the real one). */
    protected void loggedIn() throws Exception {
        gateway.handle("gateway/idPLogin", request -> new JSONObject()
                .put("member", new JSONObject().put("userId", "U1").put("appId", "bixa-app"))
                .put("token", new JSONObject().put("accessToken", "AT1")));
        // This drops any user left over from earlier, so the login below always takes the guest
        // path from scratch.
        loggedOut();
        Gamebase.login(activity, "guest", this.<AuthToken>data());
        assertEquals("U1", ((AuthToken) answer()).getUserId());
    }

    /** Initializes with no user logged in (a logout the gateway refuses still logs out here). */
    protected void loggedOut() throws Exception {
        assertTrue(initialize(configuration().setFCMSenderId("1234").build()) instanceof LaunchingInfo);
        if (Gamebase.getUserID() != null) {
            // The logout's answer is taken even when it is an exception, so the next answer() call
            // never reads it.
            Gamebase.logout(activity, done());
            answer();
        }
    }

    protected <T> GamebaseDataCallback<T> data() {
        return (data, exception) -> answers.add(exception != null ? exception : data);
    }

    protected GamebaseCallback done() {
        // GamebaseCallback carries no data, so the string "done" marks success in the shared
        // queue.
        return exception -> answers.add(exception != null ? exception : "done");
    }

    protected Object answer() throws InterruptedException {
        return await(answers);
    }

    protected int errorCode() throws InterruptedException {
        Object answer = answer();
        assertTrue(String.valueOf(answer), answer instanceof GamebaseException);
        return ((GamebaseException) answer).getCode();
    }

    /** A request message as Unity sends it. */
    protected static String unity(String scheme, int handle, String jsonData) throws JSONException {
        return new JSONObject().put("scheme", scheme).put("handle", handle).put("gameObjectName", "GamebaseUnity")
                .put("responseMethodName", "OnAsyncEvent").put("jsonData", jsonData).toString();
    }

    /** The next answer Unity got (up to 15 s), with its game object and method checked. */
    protected static JSONObject reply() throws Exception {
        // The loop stops as soon as any message arrives. On timeout the loop simply ends, and
        // remove(0) on the empty list throws IndexOutOfBoundsException rather than an assertion
        // error.
        for (int i = 0; i < 300 && UnityPlayer.sentMessages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The message is removed, unlike unityText in CoreTestBase, so each call takes the next
        // reply in order.
        UnityPlayer.Message message = UnityPlayer.sentMessages.remove(0);
        assertEquals("GamebaseUnity", message.gameObject);
        assertEquals("OnAsyncEvent", message.method);
        return new JSONObject(message.text);
    }
}
