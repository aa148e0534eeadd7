// Stand-in for the OnGame id server (HTTP): user info by Bearer token, Facebook token exchange, logout and the web login page;
// it also tells the gateway stand-in the user of an access token (userIdOf), as the real gateway asks the id server.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps OnGame accounts (user name, password, user id) and sessions (token id + access token). Paths:
 * GET api/{version}/user/info (Authorization: Bearer), POST api/{version}/facebook/token (access_token, app_id),
 * POST api/{version}/logout (client_id, token_id), GET/POST server/account/login (the login page and its form, which
 * redirects to redirect_uri with token_id/access_token or error/error_description).
 */
public final class OnGameIdServer {

    /** The Facebook app whose tokens the exchange accepts. */
    public static final String FACEBOOK_APP_ID = "fb-app-1";

    private static final List<OnGameIdServer> RUNNING = new CopyOnWriteArrayList<>();

    /** Every request received, in order. */
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> accounts = new HashMap<>();   // user name -> {password, user id}
    private final Map<String, String[]> sessions = new HashMap<>();   // access token -> {token id, user name}
    private final MockWebServer server = new MockWebServer();

    /** A test account, signed in (as the OnGame SDK signs a player in) with these tokens until it logs out. */
    public static final String TEST_USER = "tester", TEST_PASSWORD = "pw-tester", TEST_TOKEN_ID = "TID-tester",
            TEST_ACCESS_TOKEN = "OGAT-tester";

    {
        addAccount(TEST_USER, TEST_PASSWORD);
        sessions.put(TEST_ACCESS_TOKEN, new String[] {TEST_TOKEN_ID, TEST_USER});
    }

    public OnGameIdServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request);
                Received.print("OnGameIdServer", request);
                try {
                    return answer(request);
                } catch (JSONException e) {
                    return new MockResponse().setResponseCode(500).setBody(e.toString());
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        RUNNING.add(this);
        return this;
    }

    public void stop() throws IOException {
        RUNNING.remove(this);
        server.shutdown();
    }

    /** The user id of the account signed in with that access token, asked of the running id servers; null if none knows it. */
    public static String userIdOf(String accessToken) {
        for (OnGameIdServer idServer : RUNNING) {
            synchronized (idServer) {
                String[] session = idServer.sessions.get(accessToken);
                if (session != null) {
                    return idServer.accounts.get(session[1])[1];
                }
            }
        }
        return null;
    }

    /** The base URL, as the launching reply's ongame "additional" domain gives it. */
    public String domain() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public synchronized void addAccount(String userName, String password) {
        accounts.put(userName, new String[] {password, "OG" + Math.abs(userName.hashCode())});
    }

    /** Signs an account in (as the OnGame SDK would): {token id, access token}, or null for a wrong password. */
    public synchronized String[] signIn(String userName, String password) {
        String[] account = accounts.get(userName);
        if (account == null || !account[0].equals(password)) {
            return null;
        }
        String[] session = {"TID-" + UUID.randomUUID(), "OGAT-" + UUID.randomUUID()};
        sessions.put(session[1], new String[] {session[0], userName});
        return session;
    }

    public synchronized boolean hasSession(String tokenId) {
        for (String[] session : sessions.values()) {
            if (session[0].equals(tokenId)) {
                return true;
            }
        }
        return false;
    }

    private synchronized MockResponse answer(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        Map<String, String> form = form(request.getBody().readUtf8());
        if (path.matches("/api/[^/]+/user/info")) {
            String authorization = String.valueOf(request.getHeader("Authorization"));
            String[] session = sessions.get(authorization.replaceFirst("^Bearer ", ""));
            if (session == null) {
                return json(401, new JSONObject().put("Status", "fail").put("ErrorCode", 401)
                        .put("ErrorMessage", "invalid access token"));
            }
            String[] account = accounts.get(session[1]);
            return json(200, new JSONObject().put("Status", "success").put("Data", new JSONObject()
                    .put("UserID", account[1]).put("UserName", session[1]).put("Email", session[1] + "@ongame.example")));
        }
        if (path.matches("/api/[^/]+/facebook/token")) {
            String facebookToken = form.get("access_token");
            if (facebookToken == null || facebookToken.isEmpty() || !FACEBOOK_APP_ID.equals(form.get("app_id"))) {
                return json(200, new JSONObject().put("status", "fail").put("errorCode", 400)
                        .put("errorMessage", "the Facebook token is not valid for this app"));
            }
            String userName = "fb_" + Math.abs(facebookToken.hashCode());
            if (!accounts.containsKey(userName)) {
                addAccount(userName, UUID.randomUUID().toString());
            }
            String[] session = signIn(userName, accounts.get(userName)[0]);
            return json(200, new JSONObject().put("status", "success").put("token_id", session[0])
                    .put("access_token", session[1]));
        }
        if (path.matches("/api/[^/]+/logout")) {
            String tokenId = form.get("token_id");
            if (!hasSession(tokenId)) {
                return json(200, new JSONObject().put("Status", "fail").put("ErrorCode", 401)
                        .put("ErrorMessage", "unknown token id"));
            }
            sessions.values().removeIf(session -> session[0].equals(tokenId));
            return json(200, new JSONObject().put("Status", "success"));
        }
        if (path.equals("/server/account/login") && "GET".equals(request.getMethod())) {
            String redirect = url.queryParameter("redirect_uri");
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                    "<html><body><form method=\"post\" action=\"/server/account/login\">"
                            + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirect) + "\">"
                            + "<input name=\"username\"><input type=\"password\" name=\"password\">"
                            + "<button type=\"submit\">Login</button></form></body></html>");
        }
        if (path.equals("/server/account/login")) {
            String[] session = signIn(String.valueOf(form.get("username")), String.valueOf(form.get("password")));
            String query = session == null ? "error=access_denied&error_description=" + encode("wrong user name or password")
                    : "token_id=" + encode(session[0]) + "&access_token=" + encode(session[1]);
            return new MockResponse().setResponseCode(302).setHeader("Location", form.get("redirect_uri") + "?" + query);
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(decode(pair.substring(0, at)), decode(pair.substring(at + 1)));
            }
        }
        return form;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
