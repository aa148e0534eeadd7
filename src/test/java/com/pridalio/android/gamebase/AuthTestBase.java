package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowActivity;

import standin.GatewayAccounts;
import standin.OnGameIdServer;

/** Auth tests: Gamebase initialized with guest, google, facebook and ongame IdPs, against the gateway and OnGame stand-ins. */
public abstract class AuthTestBase extends GatewayTestBase {
    protected static OnGameIdServer onGame;
    /**
     * Stands in for a callback that carried neither data nor an exception, since the queue cannot
     * hold null.
     */
    protected static final String OK = "ok";

    @BeforeClass
    public static void startOnGame() throws Exception {
        onGame = new OnGameIdServer().start();
        onGame.addAccount("mai", "pw-mai");
    }

    @AfterClass
    public static void stopOnGame() throws Exception {
        onGame.stop();
    }

    @Before
    public void startWithNoStoredLogin() throws Exception {
        PreferencesUtil.clearAll(activity);  // its file outlives a test
        initializeWithIdPs();
    }

    protected void initializeWithIdPs() throws Exception {
        JSONObject launching = launching(200);
        launching.getJSONObject("launching").getJSONObject("app").getJSONObject("idP")
                .put("google", new JSONObject().put("clientId", "google-client"))
                .put("facebook", new JSONObject().put("clientId", OnGameIdServer.FACEBOOK_APP_ID))
                .put("ongame", new JSONObject().put("clientId", "ongame-client")
                        .put("additional", new JSONObject().put("domain", onGame.domain()).toString()));
        gateway.setLaunching(launching);
        // Both popups are on here; tests that need the ban popup off re-initialize with the
        // default configuration.
        Object answer = initialize(configuration().enablePopup(true).enableBanPopup(true).build());
        // On failure, the message shows what initialize answered instead.
        assertTrue(String.valueOf(answer), answer instanceof LaunchingInfo);
    }

    protected static GatewayAccounts accounts() {
        return GatewayAccounts.of(gateway);
    }

    /** A callback that queues the data, or the exception, or OK. */
    protected static <T> GamebaseDataCallback<T> into(BlockingQueue<Object> queue) {
        // An exception wins over data. A success with null data becomes OK, because
        // LinkedBlockingQueue.add throws on null.
        return (data, exception) -> queue.add(exception != null ? exception : data != null ? data : OK);
    }

    protected static GamebaseCallback done(BlockingQueue<Object> queue) {
        return exception -> queue.add(exception != null ? exception : OK);
    }

    /**
     * Returns the queue without waiting, so a test can act while the login is still open, for
     * example by answering its sign-in activity.
     */
    protected BlockingQueue<Object> startLogin(String provider, Map<String, Object> info) {
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        Gamebase.login(activity, provider, info, into(answer));
        return answer;
    }

    protected AuthToken login(String provider, Map<String, Object> info) throws InterruptedException {
        return token(await(startLogin(provider, info)));
    }

    protected static AuthToken token(Object answer) {
        assertTrue(String.valueOf(answer), answer instanceof AuthToken);
        return (AuthToken) answer;
    }

    protected static int code(Object answer) {
        assertTrue(String.valueOf(answer), answer instanceof GamebaseException);
        return ((GamebaseException) answer).getCode();
    }

    /**
     * Hands the lambda a fresh queue to pass as a callback, then blocks on it through await. For
     * example, call(q -> Gamebase.logout(activity, done(q))) yields OK or the exception.
     */
    protected static Object call(Consumer<BlockingQueue<Object>> call) throws InterruptedException {
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        call.accept(answer);
        return await(answer);
    }

    /** The next activity the game's activity started for result, checked to carry that request code. */
    protected Intent started(int requestCode) {
        // Running the main looper first lets posted startActivityForResult calls happen before the
        // shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started intent off Robolectric's list, so each request is read once.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Hands that activity's result back to the game's activity, as Android does. */
    protected Intent returnResult(int requestCode, int resultCode, Intent data) {
        Intent started = started(requestCode);
        // Delivers the result to the activity's onActivityResult with the intent that was started.
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    /**
     * The arguments alternate key and value. For example, map("provider_name", "guest",
     * "access_token", "t") gives two entries. Keys must be Strings, and an odd count runs past the
     * array.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
