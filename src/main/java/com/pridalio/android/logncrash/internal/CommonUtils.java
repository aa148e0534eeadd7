package com.pridalio.android.logncrash.internal;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static helpers of the SDK, and the HTTP(S) connector that POSTs a JSON array of events to the
 * collector URL. A closed connector stays usable until its dispose task has run.
 */
final class CommonUtils implements Connector {
    /**
     * A daemon timer, so pending dispose tasks never keep the process alive.
     */
    private static final Timer disposeTimer = new Timer("lnc-connector-dispose", true);
    private static final long DISPOSE_DELAY_MILLIS = 3000L;

    final AtomicBoolean closed = new AtomicBoolean(false);
    private final String url;
    private HttpURLConnection connection;

    CommonUtils(String url) {
        this.url = url;
    }

    static int sdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** The value, or the default when the value is null or empty. */
    static String orDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /** The same as orDefault. */
    static String encodeMessage(String message, String defaultValue) {
        return orDefault(message, defaultValue);
    }

    static String formatUuid(UUID uuid, String separator) {
        // For example, separator "" turns the 36-character UUID text into 32 hex digits.
        return uuid.toString().replace("-", separator);
    }

    /** The crash dump: the stack trace of the cause, with its causes, as UTF-8 text. */
    static byte[] createDump(LogRecord config, Throwable cause) {
        StringWriter writer = new StringWriter();
        cause.printStackTrace(new PrintWriter(writer));
        // Explicit UTF-8 keeps the dump bytes independent of the device's default charset.
        return writer.toString().getBytes(Charset.forName("UTF-8"));
    }

    static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    void logDebug(String message) {
        if (NetworkUtils.enabled) {
            Log.d("LOGNCRASH", message);
        }
    }

    @Override
    public synchronized void send(String msg) {
        logDebug("[HttpsConnector] send : " + url);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // 10 s to connect and 10 s to read, so a stalled collector cannot block send forever.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(msg.getBytes(Charset.forName("UTF-8")));
            out.close();
            // Reading the response code completes the exchange. Failures are only logged and never
            // thrown.
            logDebug("[HttpsConnector] response : " + connection.getResponseCode());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[HttpsConnector] send failed : " + e);
        }
    }

    @Override
    public boolean isConnected() {
        return !closed.get();
    }

    @Override
    public void close() {
        // Dispose runs 3000 ms later, which leaves time for sends already under way to finish.
        disposeTimer.schedule(new ConnectorDisposeTask(this), DISPOSE_DELAY_MILLIS);
    }

    @Override
    public synchronized void dispose() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
