// Stand-in for the game's gateway server (the secure WebSocket at wss://lh.service.example:11443/lh, alpha- and beta-
// hosts too, mapped to loopback by the hosts file). Every reply echoes the request's transaction id; launching is
// answered from the launching description it is given, presence calls are recorded and answered with success; more
// APIs are added with handle(); a chosen API can be made to fail; push() sends a server push frame to the clients.
// Launching replies carry the request's language, as the real server's do. Each request frame prints a line (Received).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class Gateway {

    public static final int PORT = 11443;

    /** Answers one request frame with the body fields of its reply (the header is added). */
    public interface Api {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    /** Every request frame received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** How many client connections have been closed. */
    public final AtomicInteger closed = new AtomicInteger();
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> failures = new ConcurrentHashMap<>();
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
    private volatile JSONObject launching = new JSONObject();
    private final MockWebServer server = new MockWebServer();

    public Gateway() {
        Api fromLaunching = request -> withLanguage(new JSONObject(launching.toString()), request);
        handle("launching/getLaunching", fromLaunching);
        handle("launching/getLaunchingStatus", fromLaunching);
        Api recorded = request -> new JSONObject();
        handle("presence/heartbeat", recorded);
        handle("presence/setUserMeta", recorded);
        handle("presence/completePurchase", recorded);
        new GatewayAccounts().install(this);
    }

    public Gateway start() throws IOException {
        server.useHttps(StandinTls.serverSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Response response) {
                        clients.add(socket);
                    }

                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        socket.send(reply(text));
                    }

                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        closed.incrementAndGet();
                        clients.remove(socket);
                        socket.close(code, null);
                    }

                    @Override
                    public void onFailure(WebSocket socket, Throwable t, Response response) {
                        clients.remove(socket);
                    }
                });
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The launching description: the body of every launching reply (status, app keys, IdP entries ...). */
    public void setLaunching(JSONObject description) {
        launching = description;
    }

    /**
     * Adds the language of the launching request: request.language is the display language sent, else the device
     * language; launching.app.language.deviceLanguage is the device language sent.
     */
    private static JSONObject withLanguage(JSONObject reply, JSONObject request) throws JSONException {
        JSONObject sent = request.optJSONObject("parameters");
        String device = sent == null || sent.isNull("deviceLanguage") ? null : sent.getString("deviceLanguage");
        String display = sent == null || sent.isNull("displayLanguage") ? null : sent.getString("displayLanguage");
        JSONObject launchingPart = reply.optJSONObject("launching");
        JSONObject app = launchingPart == null ? null : launchingPart.optJSONObject("app");
        if (app != null) {
            JSONObject language = app.optJSONObject("language");
            app.put("language", (language == null ? new JSONObject() : language).put("deviceLanguage", device));
        }
        return reply.put("request", new JSONObject().put("language",
                display == null || display.isEmpty() ? device : display));
    }

    /** Answers "productId/apiId" with the given handler. */
    public void handle(String api, Api answer) {
        apis.put(api, answer);
    }

    /** Makes "productId/apiId" fail with that result code until cleared with a null message. */
    public void fail(String api, int resultCode, String resultMessage) throws JSONException {
        if (resultMessage == null) {
            failures.remove(api);
        } else {
            failures.put(api, new JSONObject().put("isSuccessful", false).put("resultCode", resultCode)
                    .put("resultMessage", resultMessage));
        }
    }

    /** The request frames received for "productId/apiId". */
    public List<JSONObject> received(String api) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : received) {
            if (api.equals(request.optString("productId") + "/" + request.optString("apiId"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** Sends a frame (e.g. a server push) to every connected client; returns how many got it. */
    public int push(JSONObject frame) {
        for (WebSocket client : clients) {
            client.send(frame.toString());
        }
        return clients.size();
    }

    private String reply(String text) {
        try {
            JSONObject request = new JSONObject(text);
            received.add(request);
            String api = request.optString("productId") + "/" + request.optString("apiId");
            Received.print("Gateway", api, request.optString("parameters") + " " + request.optString("payload"));
            JSONObject header = failures.get(api);
            JSONObject body = new JSONObject();
            if (header == null) {
                Api answer = apis.get(api);
                if (answer == null) {
                    header = new JSONObject().put("isSuccessful", false).put("resultCode", -4040001)
                            .put("resultMessage", "no such API: " + api);
                } else {
                    body = answer.answer(request);
                    header = body.optJSONObject("header");
                    if (header == null) {
                        header = new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                                .put("resultMessage", "SUCCESS");
                    }
                }
            }
            header = new JSONObject(header.toString());
            JSONObject headers = request.optJSONObject("headers");
            header.put("transactionId", headers == null ? null : headers.optString("X-TCGB-Transaction-Id"));
            return body.put("header", header).toString();
        } catch (JSONException e) {
            return "{\"error\":\"" + e.getMessage() + "\"}";
        }
    }
}
