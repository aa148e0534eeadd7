package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.websocket.ApiRequest;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.WebSocketClient;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** Rules under the core jobs: reply matching and timeout, retry, launching status codes. */
public class GatewayRulesTest extends CoreTestBase {

    /**
     * The error or the response, whichever the websocket callback received, is queued for await.
     */
    private static BlockingQueue<Object> request(ApiRequest request) {
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        GamebaseWebSocket.getInstance().request(request, (session, response, error) ->
                answer.add(error != null ? error : response));
        return answer;
    }

    /**
     * "test" and "echo" form the path the gateway handles as "test/echo". retryCount is the last
     * argument, and a null stands in the fifth place.
     */
    private static ApiRequest echo(int retryCount) {
        return new ApiRequest("test", "echo", "v1.1.4", "bixa-app", null, retryCount);
    }

    @Test
    public void repliesAreMatchedByTransactionIdElseTheRequestTimesOut() throws Exception {
        initialize(configuration().build());
        // the gateway's own reply lacks the required header fields, so only frames pushed below can answer
        gateway.handle("test/echo", request -> new JSONObject().put("header", new JSONObject()));
        // The static timeout is read and changed through reflection so that the unanswered request
        // below fails after 1.5 s.
        Field timeout = GamebaseWebSocket.class.getDeclaredField("requestTimeoutMillis");
        timeout.setAccessible(true);
        long timeoutMs = timeout.getLong(null);
        timeout.setLong(null, 1500);
        try {
            BlockingQueue<Object> answer = request(echo(0));
            waitFor(() -> gateway.received("test/echo").size() == 1);
            // The transaction ID travels in the request's headers, and only a pushed frame with
            // this ID may answer the request.
            String tid = gateway.received("test/echo").get(0).getJSONObject("headers").getString("X-TCGB-Transaction-Id");
            JSONObject header = new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "OK");
            // The header is copied through toString so that adding "another" here leaves the
            // original header free for the matching frame. The frame with the wrong ID must be
            // ignored.
            gateway.push(new JSONObject().put("header", new JSONObject(header.toString()).put("transactionId", "another")));
            // Only this frame carries the matching ID, so the response read next must show
            // "matched".
            gateway.push(new JSONObject().put("header", header.put("transactionId", tid)).put("echo", "matched"));
            ApiResponse response = (ApiResponse) await(answer);
            assertEquals("matched", new JSONObject(response.getRawJson()).getString("echo"));

            long start = System.currentTimeMillis();
            assertEquals(101, ((GamebaseException) await(request(echo(0)))).getCode());
            assertTrue(System.currentTimeMillis() - start >= 1400);
        } finally {
            // Restoring the timeout keeps later tests on the normal value.
            timeout.setLong(null, timeoutMs);
        }
    }

    @Test
    public void aListOfObjectsInARequestGoesAsJsonObjects() throws Exception {
        initialize(configuration().build());
        gateway.handle("test/echo", request -> new JSONObject().put("echo", "ok"));
        ApiRequest items = echo(0);
        // A list holding one map must arrive as a JSON array of objects.
        items.addPayload("items", Collections.singletonList(Collections.singletonMap("id", "sword")));
        assertTrue(((ApiResponse) await(request(items))).isSuccessful());
        // The received frame holds the payload as a string, so it is parsed again before reading
        // items.
        JSONObject payload = new JSONObject(gateway.received("test/echo").get(0).getString("payload"));
        assertEquals("sword", payload.getJSONArray("items").getJSONObject(0).getString("id"));
    }

    @Test
    public void failedSendsAreRetriedWhileRetriesRemain() throws Exception {
        initialize(configuration().build());
        // With the socket closed and the gateway stopped, every send fails.
        GamebaseWebSocket.getInstance().disconnect();
        gateway.stop();
        BlockingQueue<Object> retried;
        try {
            // With no retries left, the failed send ends at once with 110.
            assertEquals(110, ((GamebaseException) await(request(echo(0)))).getCode());
            // With ten retries, this request keeps trying across the outage and succeeds once the
            // gateway is back.
            retried = request(echo(10));
            Thread.sleep(1200); // two sends fail meanwhile
        } finally {
            gateway = new Gateway();
            gateway.handle("test/echo", request -> new JSONObject().put("echo", "ok"));
            gateway.start();
        }
        assertTrue(((ApiResponse) await(retried)).isSuccessful());
        // Exactly one echo arrived, so none of the failed sends reached the new gateway.
        assertEquals(1, gateway.received("test/echo").size());
    }

    @Test
    public void aClientWorksWithoutCallbacks() throws Exception {
        initialize(configuration().build());
        gateway.handle("test/echo", request -> new JSONObject().put("echo", "ok"));
        WebSocketClient client = new WebSocketClient.WebSocketClientBuilder()
                .setUrl(GamebaseSystemInfo.getInstance().getServerUrl()).build();
        // Disconnecting before any connect, connecting with a null callback and sending with a
        // null callback must each pass without error.
        client.disconnect();  // before any connect
        client.connect(null);
        client.send(echo(0), null);
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        client.send(echo(0), (session, response, error) -> answer.add(error != null ? error : response));
        assertTrue(((ApiResponse) await(answer)).isSuccessful());
        // Both sends reached the gateway, including the one with no callback.
        assertEquals(2, gateway.received("test/echo").size());
        client.disconnect();
    }

    @Test
    public void launchingStatusCodes() throws Exception {
        // a non-playable status is no initialize error, but login is refused with 3701 carrying the status
        gateway.setLaunching(launching(301));
        assertTrue(initialize(configuration().build()) instanceof LaunchingInfo);
        BlockingQueue<Object> login = new LinkedBlockingQueue<>();
        Gamebase.login(activity, "guest", (AuthToken token, GamebaseException e) -> login.add(e != null ? e : token));
        GamebaseException refused = (GamebaseException) await(login);
        assertEquals(3701, refused.getCode());
        // The refusal's detail code carries the launching status itself.
        assertEquals(301, refused.getDetailCode());

        // 202 only shows a toast; 500 and unknown codes show an error alert
        gateway.setLaunching(launching(202));
        // The callback is null, so only the toast text shows that status 202 was handled.
        Gamebase.initialize(activity, configuration().enablePopup(true).enableLaunchingStatusPopup(true).build(), null);
        waitFor(() -> "status 202".equals(ShadowToast.getTextOfLatestToast()));
        for (int code : new int[] {500, 999}) {
            BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
            gateway.setLaunching(launching(code));
            Gamebase.initialize(activity, configuration().enablePopup(true).enableLaunchingStatusPopup(true).build(),
                    (data, e) -> answer.add(data));
            // 500 shows its status message, while an unlisted code such as 999 gets the generic
            // unknown-status text naming the code.
            String message = code == 500 ? "status 500" : "Unknown status code (999)";
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The positive button is clicked first and the initialize answer read after. That
            // answer must be a LaunchingInfo carrying the same status code.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(code, ((LaunchingInfo) await(answer)).getStatus().getCode());
        }
    }
}
