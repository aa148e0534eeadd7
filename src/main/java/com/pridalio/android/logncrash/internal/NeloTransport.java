/*
 * Holds the report settings for one application and turns crash data into event objects that are
 * queued for delivery. The constructor checks the version string, copies the settings into the
 * shared LogRecord and builds one connector factory, filling in a default address and port when
 * needed. sendCrashReport checks the settings, builds an event through createThriftEvent, marks it
 * as a crash and hands it to the buffered log queue instead of sending it directly.
 * createThriftEvent fills in device, network and user fields and caches the host name. When there
 * is a cause, it also adds a Base64 dump and any enabled logcat buffers, read through LogcatTask.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public final class NeloTransport {
    /**
     * Public and mutable, so changes to its fields affect events built afterwards;
     * NetworkInsightSender reads the collector address and port from here.
     */
    public LogRecord config = new LogRecord();
    ConnectorFactory connectorFactory = null;

    // Default value
    private int defaultPort = 10006;
    private int timeout = 10000; // 10 Second is timeout
    private boolean debugLogging = true; // for debugging

    // custom set
    boolean logcatMainEnabled = false;
    /**
     * Together with logcatMainEnabled, these flags choose which logcat buffers are read and
     * attached to events that have a cause. All of them start false.
     */
    boolean logcatRadioEnabled = false;
    boolean logcatEventsEnabled = false;

    // telephony setting
    String carrier = "Unknown";
    /**
     * Carrier and country code are copied as they are into every event, and stay "Unknown" until
     * they are set from elsewhere in the package.
     */
    String countryCode = "Unknown";
    /**
     * When non-empty, this value is added to each event as the Unity field.
     */
    public String unityName;

    /**
     * Holds the host name between events, so the lookup in createThriftEvent is not repeated while
     * the cached entry lasts.
     */
    private final ExpiringCache cache;

    /**
     * Throws TransportException before storing anything if projectVersion is not made of digits
     * and dots. The collector address and port are stored as given, even when empty or not
     * positive. Only the connector factory replaces them with defaults, and sendCrashReport later
     * rejects them.
     */
    public NeloTransport(final Context context, final String projectName, final String projectVersion,
                         final String collectorAddress, final int collectorPort, final String userId,
                         final String sessionId, boolean debugLogging) throws TransportException {

        new JSONArray();

        // JSON prepare setting
        validateVersion(projectVersion);
        this.debugLogging = debugLogging;
        config.projectName = projectName;
        config.projectVersion = projectVersion;
        config.collectorAddr = collectorAddress;
        config.collectorPort = collectorPort;

        config.userId = userId;
        config.sessionId = sessionId;

        config.context = context;

        this.cache = new ExpiringCache(10000L, 500L);
        initConnectorFactory();
        logDebug("[Transport] initConnectorFactory finish");
    }

    /**
     * Synchronized and idempotent: once a factory exists, later calls return at once. An empty
     * address becomes the loopback address and a port of zero or below becomes 10006. For example,
     * a port of -1 with an empty address connects to loopback on port 10006.
     */
    private synchronized void initConnectorFactory() {

        if (connectorFactory != null) {
            logDebug("[Transport] initConnectorFactory : connectorFactory is not null");
            return;
        }

        // Set connection info
        String collector = config.collectorAddr;
        int collectorPort = config.collectorPort;
        int port = this.defaultPort;

        if ((collector == null) || (collector.length() <= 0))
            collector = "127.0.0.1"; // DefaultAddress

        if (collectorPort <= 0)
            collectorPort = port;

        Charset charset = Charset.forName("UTF-8");
        connectorFactory = new ConnectorFactory(collector, collectorPort, charset, timeout, "thrift");
        // Debug output for the connector follows the debugLogging flag passed to the constructor.
        connectorFactory.debugEnabled = this.debugLogging;
        logDebug("[Transport] initConnectorFactory : ThriftConnectorFactory created");
    }

    @Override
    @SuppressWarnings("deprecation")
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Send crash report to Nelo.
     *
     * @param level          LogLevel
     * @param logSource      log source
     * @param logType        log type
     * @param message        log body, "CrashLog" if empty
     * @param sessionId      session id
     * @param cause          Exception object
     *
     * @return send result
     */
    public final boolean sendCrashReport(final LogLevel level, final String logSource, final String logType, final String message, final String sessionId, final Throwable cause) throws TransportException {
        // The checks run in this order, so the first bad setting decides the message. A timeout of
        // zero passes; only negative values are rejected.
        if (TextUtils.isEmpty(config.collectorAddr)) {
            throw new TransportException("Report Server address is invalid");
        }
        if (config.collectorPort <= 0) {
            throw new TransportException("Report Server port is invalid");
        }
        if (TextUtils.isEmpty(config.projectName)) {
            throw new TransportException("Application id is invalid");
        }
        if (config.timeoutMillis < 0) {
            throw new TransportException("Timeout is negative");
        }

        logDebug("[Transport] sendCrashReport start");

        final String body = CommonUtils.orDefault(message, "CrashLog");
        final long sendDate = System.currentTimeMillis();

        final NeloEvent event = createThriftEvent(body, level.name(), sendDate, cause);
        event.addField("SymMethod", "proguard");
        event.addField("CrashStyle", "android-java");

        // A session id is added here only when it is non-null; otherwise the event keeps the
        // SessionID taken from the settings in createThriftEvent.
        if (sessionId != null) {
            event.addField("SessionID", CommonUtils.orDefault(sessionId, "-"));
        }

        // Set after createThriftEvent returns, so it replaces the type that came from getLogType.
        event.logType = "CRASH";
        logDebug("[Transport] sendCrashReport after set Logcat");
        // The event is only queued here. The method returns true whatever the queue call does, so
        // delivery failures never reach the caller.
        NeloLog.getLogQueue().offerBuffered(event);
        return true;
    }

    /**
     * Make Nelo event.
     *
     * @param body     log body
     * @param level    log level
     * @param sendDate send time
     * @param cause    cause of a crash, or null
     *
     * @return NeloEvent
     *
     * @throws TransportException if the configuration or its context is missing
     */
    public final NeloEvent createThriftEvent(final String body, final String level, final long sendDate, final Throwable cause) throws TransportException {

        // The context is needed below for the host name and network type lookups.
        if (config == null || config.context == null) {
            Log.e("LOGNCRASH", "[Transport] getThriftNeloEvent : Nelo Handle / Context is null");
            throw new TransportException("[Init Error]", " Nelo Handle / Context is null");
        }

        // Create Thrift Event
        NeloEvent event = new NeloEvent();

        // Set log info
        event.projectName = config.projectName;
        event.projectVersion = config.projectVersion;
        event.logType = this.getLogType();
        event.logSource = this.getLogSource();
        event.addField("logVersion", "v2");

        if (this.unityName != null && !this.unityName.isEmpty()) {
            event.addField("Unity", this.unityName);
        }

        // Host name
        String host = (String) this.cache.get("host");
        if (host == null) {
            host = NetworkUtils.getHostName(config.context);
            this.cache.put("host", host);
        }
        event.host = host;

        // Basic log data
        event.body = body;
        event.sendTime = sendDate;
        event.logLevel = level;
        event.addField("UserID", this.config.userId);
        event.addField("SessionID", this.config.sessionId);

        event.addField("Platform", "Android " + android.os.Build.VERSION.RELEASE);
        event.addField("SdkVersion", "android-sdk-2.6.3");
        event.addField("DeviceModel", Build.MODEL);
        event.addField("NetworkType", NetworkUtils.getNetworkType(config.context));
        event.addField("Carrier", this.carrier);
        event.addField("CountryCode", this.countryCode);

        // These fields are added only for crashes. The dump is Base64-encoded without line breaks,
        // and the log source is forced to CrashDump, replacing the one from getLogSource. If the
        // string decoding fails, DmpData is added with a null value.
        if (cause != null) {
            String dmpData = null;
            try {
                byte[] result = CommonUtils.createDump(this.config, cause);
                dmpData = new String(Base64.encode(result, Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            event.addField("DmpData", dmpData);
            event.logSource = "CrashDump";

            // Each enabled buffer is read synchronously, because readLogcat blocks until its
            // background task finishes; a crash event can wait for up to three logcat dumps.
            if (this.logcatMainEnabled) {
                event.addField("LogcatMain", this.readLogcat("main"));
            }
            if (this.logcatRadioEnabled) {
                event.addField("LogcatRadio", this.readLogcat("radio"));
            }
            if (this.logcatEventsEnabled) {
                event.addField("LogcatEvents", this.readLogcat("events"));
            }
        }

        // Custom messages are applied last, after all the built-in fields.
        if (this.config.customMessages != null) {
            Set<String> keys = this.config.customMessages.keySet();
            for (String key : keys) {
                event.putField(key, this.config.customMessages.get(key));
            }
        }

        return event;
    }

    /**
     * Starts a LogcatTask and blocks on get(). Returns "-" when the task gives null or empty text,
     * when waiting is interrupted or when the task fails.
     */
    private String readLogcat(final String log) {
        String errorMessage = "[getLogcatInfo] ";
        String log_data = "-";

        try {
            LogcatTask logTask = new LogcatTask(this);
            String[] array = {log};
            log_data = (String) logTask.execute(array).get();
            log_data = CommonUtils.orDefault(log_data, "-");
        } catch (InterruptedException e) {
            errorMessage += "InterruptedException occur : " + e;
            Log.w("LOGNCRASH", errorMessage);
        } catch (ExecutionException e) {
            errorMessage += "ExecutionException occur : " + e;
            Log.w("LOGNCRASH", errorMessage);
        }
        return log_data;
    }

    /**
     * get log source.
     *
     * @return log source
     */
    public final String getLogSource() {
        // A null or empty configured source falls back to a fixed default name.
        if (TextUtils.isEmpty(config.logSource)) {
            return "logncrash-logSource";
        }
        return config.logSource;
    }

    /**
     * Checks that the version string consists of digits and dots and starts with a digit.
     *
     * @param raw version string
     *
     * @throws TransportException if the version string is invalid
     */
    private static void validateVersion(final String raw) throws TransportException {

        // For example, "1.2.3" and "10" pass, "v1.0" fails at its first character and "1.0-beta"
        // fails at the dash. "1..2" and "1." also pass, because the position of dots is not
        // checked.
        if (TextUtils.isEmpty(raw))
            throw new TransportException("Version string is invalid.");

        if (!CommonUtils.isDigit(raw.charAt(0)))
            throw new TransportException("Version string is invalid.");

        for (int i = 1; i < raw.length(); i++) {
            final char chr = raw.charAt(i);
            if (chr != '.' && !CommonUtils.isDigit(chr)) {
                throw new TransportException("Version string is invalid.");
            }
        }
    }

    /**
     * write debug log
     *
     * @param message log
     */
    private void logDebug(final String message) {
        if (this.debugLogging) {
            Log.d("LOGNCRASH", message);
        }
    }

    /**
     * get log type
     *
     * @return log type
     */
    public final String getLogType() {
        // Uses the same fallback rule as getLogSource, with its own default name.
        if (TextUtils.isEmpty(config.logType)) {
            return "logncrash-logType";
        }

        return config.logType;
    }
}
