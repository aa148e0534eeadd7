// Starts the push SDK's stand-in servers on the loopback ports its fixed URLs name: 443 (HTTPS) for the push API, the push
// collector and the log collector, 80 (HTTP) for the push collector and the log collector's settings. The host names
// must be in the hosts file (-Djdk.net.hosts.file).
package standin;

import java.io.IOException;

public final class PushServers {

    public static final String API_HOST = "api-push.pushcloud.example";
    public static final String COLLECTOR_HOST = "collector-push.pushcloud.example";
    public static final String LOG_HOST = "api-logncrash.cloud.pridalio.com";
    /** The host of the Log & Crash remote settings, which the SDK asks for every collector but its fixed-address one. */
    public static final String LOG_SETTINGS_HOST = "config.example";

    public final PushApiStandin api;
    public final PushCollectorStandin collector = new PushCollectorStandin();
    public final LogCollector logs = new LogCollector();
    private final HostRouter https = new HostRouter();
    private final HostRouter http = new HostRouter();

    private PushServers(String... appKeys) {
        api = new PushApiStandin(appKeys);
    }

    /** Starts the servers; the push API knows the given app keys. */
    public static PushServers start(String... appKeys) throws IOException {
        PushServers servers = new PushServers(appKeys);
        servers.https.route(API_HOST, servers.api).route(LOG_HOST, servers.logs.dispatcher()).route(COLLECTOR_HOST, servers.collector)
                .start(443, true);
        servers.http.route(COLLECTOR_HOST, servers.collector).route(LOG_SETTINGS_HOST, servers.logs.dispatcher())
                .start(80, false);
        return servers;
    }

    public void stop() throws IOException {
        https.stop();
        http.stop();
    }
}
