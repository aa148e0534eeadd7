// Stand-in for the push API server (https://api-push.pushcloud.example): keeps each token registered with
// POST /push/v2.0/appkeys/{appKey}/tokens and answers GET /push/v2.0/appkeys/{appKey}/tokens/{token}?pushType= from
// what it kept. Only the app keys in appKeys exist; any other key is refused.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Matches the path, then stores tokens under the app key, a space and the token. A registration
 * that carries oldToken drops that entry first. A query succeeds only when the stored pushType
 * equals the query's pushType parameter, so a query without that parameter never matches.
 */
public final class PushApiStandin extends Dispatcher {

    private static final Pattern PATH = Pattern.compile("/push/v2\\.0/appkeys/([^/?]+)/tokens(?:/([^/?]+))?(?:\\?.*)?");

    /** App keys the server knows. */
    public final Set<String> appKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Every registration body received, in order. */
    public final BlockingQueue<JSONObject> registrations = new LinkedBlockingQueue<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

    public PushApiStandin(String... appKeys) {
        Collections.addAll(this.appKeys, appKeys);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Received.print("PushApiStandin", request);
        Matcher path = PATH.matcher(request.getPath());
        if (!path.matches()) {
            return new MockResponse().setResponseCode(404);
        }
        String appKey = path.group(1);
        try {
            if (!appKeys.contains(appKey)) {
                return reply(false, 40401, "appkey not found", null);
            }
            if ("POST".equals(request.getMethod()) && path.group(2) == null) {
                JSONObject body = new JSONObject(request.getBody().readUtf8());
                registrations.add(body);
                String token = body.optString("token");
                if (token.isEmpty()) {
                    return reply(false, 40001, "token is required", null);
                }
                JSONObject kept = new JSONObject(body.toString());
                Object oldToken = kept.remove("oldToken");
                if (oldToken != null) {
                    tokens.remove(appKey + " " + oldToken);
                }
                kept.put("updateDateTime", now());
                tokens.put(appKey + " " + token, kept);
                return reply(true, 0, "SUCCESS", null);
            }
            if ("GET".equals(request.getMethod()) && path.group(2) != null) {
                JSONObject kept = tokens.get(appKey + " " + URLDecoder.decode(path.group(2), "UTF-8"));
                String pushType = request.getRequestUrl().queryParameter("pushType");
                if (kept == null || !kept.optString("pushType").equals(pushType)) {
                    return reply(false, 40402, "token not found", null);
                }
                return reply(true, 0, "SUCCESS", kept);
            }
            return new MockResponse().setResponseCode(405);
        } catch (JSONException | UnsupportedEncodingException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    /** The answer shape of the push servers: {"header":{...}} plus the token object of a query. */
    static MockResponse reply(boolean successful, int code, String message, JSONObject token) throws JSONException {
        JSONObject body = new JSONObject().put("header", new JSONObject()
                .put("isSuccessful", successful).put("resultCode", code).put("resultMessage", message));
        if (token != null) {
            body.put("token", token);
        }
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body.toString());
    }

    // The API's date form, e.g. 2024-05-01T10:00:00.000+09:00
    private static String now() {
        String value = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        return value.substring(0, 26) + ":" + value.substring(26);
    }
}
