// Stand-in for the Log & Crash servers (log collector, remote settings, network-insight targets) on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the Log & Crash servers of com.pridalio.android.logncrash, on 127.0.0.1 at a free
 * port: the log collector (records the body of every POST, a JSON array of events), the remote
 * settings server (answers GET .../logsconf with the settings set here, or 500 when they are
 * null) and the targets of network insight (any other GET, answered 200). The settings host the
 * SDK names is on port 80, so the settings GET reaches this server as the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort); requests to 127.0.0.1 bypass the proxy and come directly.
 */
public final class LogCollector {
    /** All sending on, network insight off. */
    public static final String ALL_ON = settings(true, true, true, null);

    private final List<String> posts = new CopyOnWriteArrayList<>();
    private final List<String> gets = new CopyOnWriteArrayList<>();
    private volatile String settings = ALL_ON;
    private HttpServer server;
    private ExecutorService executor;

    /** A settings reply; insightUrls (null: network insight off) is sent as a JSON array in a string. */
    public static String settings(boolean log, boolean session, boolean crash, String insightUrls) {
        return "{\"result\":{\"log\":{\"enable\":" + log + "},\"session\":{\"enable\":" + session
                + "},\"crash\":{\"enable\":" + crash + "},\"networkinsights\":{\"enable\":" + (insightUrls != null)
                + ",\"urls\":\"" + (insightUrls == null ? "[]" : insightUrls.replace("\"", "\\\"")) + "\"}}}";
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        String reply = "ok";
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            posts.add(read(exchange.getRequestBody()));
            reply = "{\"status\":\"ok\"}";
        } else {
            gets.add(path);
            if (path.endsWith("/logsconf")) {
                reply = settings;
                status = reply == null ? 500 : 200;
            }
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The same collector behind a host name the code fixes (HostRouter): records each POST, answers success. */
    public Dispatcher dispatcher() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                posts.add(request.getBody().readUtf8());
                return new MockResponse().setBody("{\"status\":\"ok\"}");
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    public void shutdown() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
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
