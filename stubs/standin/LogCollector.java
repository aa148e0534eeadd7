// Stand-in for the Log & Crash servers (log collector, remote settings, network-insight targets) on 127.0.0.1.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the Log & Crash servers of com.pridalio.android.logncrash: the log collector (records the body of
 * every POST, a JSON array of events), the remote settings server (answers GET .../logsconf with the settings set here,
 * or 500 when they are null) and the targets of network insight (any other GET, answered 200). start() serves them on
 * 127.0.0.1 at a free port, where the settings GET (to a host the SDK names, on port 80) comes as to the JVM's HTTP
 * proxy (http.proxyHost/http.proxyPort; requests to 127.0.0.1 bypass the proxy and come directly). dispatcher() serves
 * the same behind the host names themselves (HostRouter): PushServers puts it behind the audit-log host (443) and the
 * settings host (80).
 */
public final class LogCollector {
    /** All sending on, network insight off. */
    public static final String ALL_ON = settings(true, true, true, null);

    private final List<String> posts = new CopyOnWriteArrayList<>();
    private final List<String> gets = new CopyOnWriteArrayList<>();
    private volatile String settings = ALL_ON;
    private final MockWebServer server = new MockWebServer();

    /** A settings reply; insightUrls (null: network insight off) is sent as a JSON array in a string. */
    public static String settings(boolean log, boolean session, boolean crash, String insightUrls) {
        return "{\"result\":{\"log\":{\"enable\":" + log + "},\"session\":{\"enable\":" + session
                + "},\"crash\":{\"enable\":" + crash + "},\"networkinsights\":{\"enable\":" + (insightUrls != null)
                + ",\"urls\":\"" + (insightUrls == null ? "[]" : insightUrls.replace("\"", "\\\"")) + "\"}}}";
    }

    public void start() throws IOException {
        server.setDispatcher(dispatcher());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The collector, its settings and the network-insight targets, as one server answers them: records and answers each request. */
    public Dispatcher dispatcher() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String target = request.getRequestLine().split(" ")[1]; // absolute when it came through the proxy
                String body = request.getBody().readUtf8();
                Received.print("LogCollector", request.getMethod() + " " + target, body);
                if ("POST".equals(request.getMethod())) {
                    posts.add(body);
                    return new MockResponse().setBody("{\"status\":\"ok\"}");
                }
                gets.add(target);
                String reply = target.endsWith("/logsconf") ? settings : "ok";
                return reply == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(reply);
            }
        };
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getPort();
    }

    /** The collector URL, for the SDK's init. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/v2/log";
    }

    /** The settings reply from now on; null makes the settings GET fail with 500. */
    public void setSettings(String reply) {
        settings = reply;
    }

    /** Bodies of the POSTs received so far, in order. */
    public List<String> posts() {
        return new ArrayList<>(posts);
    }

    /** Paths (as sent: absolute when proxied) of the GETs received so far. */
    public List<String> gets() {
        return new ArrayList<>(gets);
    }

    public void clear() {
        posts.clear();
        gets.clear();
        settings = ALL_ON;
    }
}
