// Stand-in hosting for the local servers: one MockWebServer on a loopback port that hands each request to the stand-in
// serving the host name in its Host header, so several hosts the code names can share a fixed port (443, 80).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class HostRouter extends Dispatcher {

    private final Map<String, Dispatcher> hosts = new ConcurrentHashMap<>();
    private MockWebServer server;

    public HostRouter route(String host, Dispatcher standin) {
        hosts.put(host, standin);
        return this;
    }

    /** Listens on 127.0.0.1:port, over TLS (StandinTls) when https is true. */
    public HostRouter start(int port, boolean https) throws IOException {
        server = new MockWebServer();
        server.setDispatcher(this);
        if (https) {
            server.useHttps(StandinTls.serverSocketFactory(), false);
        }
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        Dispatcher standin = hosts.get(host);
        return standin == null ? new MockResponse().setResponseCode(404) : standin.dispatch(request);
    }
}
