/*
 * Gives each log test a LogCollector running for the whole class and a NeloLog whose static state
 * is reset before and after every test, as if the app process had restarted. setUp fixes the
 * Android id and mounted storage, empties the collector and resets NeloLog; start() then points
 * init at the collector. The helpers read each received POST body as a JSON array of events, and
 * await polls them so tests can wait on events sent from NeloLog's background thread.
 */
package com.pridalio.android.logncrash.internal;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;

import standin.LogCollector;

/** Runs NeloLog against the log collector stand-in, each test as a freshly started app process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CollectorTestBase.SleepingClock.class)
public abstract class CollectorTestBase {
    /**
     * Shared by every test in the class; setUp clears it so events from an earlier test never
     * match.
     */
    static LogCollector collector;
    /**
     * The handler in place before any init; newProcess puts it back so a crash handler NeloLog
     * installed does not carry over to the next test.
     */
    private static Thread.UncaughtExceptionHandler originalHandler;
    Application app;

    /** SystemClock.sleep sleeps on the Android host; Robolectric's only moves its clock on. */
    @Implements(SystemClock.class)
    public static class SleepingClock extends ShadowPausedSystemClock {
        /**
         * Blocks the caller for real, so delays in NeloLog's background threads pass in wall-clock
         * time and the polling in await sees their results; an interrupt is kept set rather than
         * swallowed.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = new LogCollector();
        collector.start();
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @AfterClass
    public static void stopCollector() {
        collector.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed Android id for init to read; a test sets it to null to get a random device id
        // instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c1d7e3b5a60");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        collector.clear();
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        newProcess();
    }

    /** NeloLog keeps its state in statics, which outlive a test here: reset them as a new process would. */
    static void newProcess() throws Exception {
        LogSendThread old = (LogSendThread) field("sendThread").get(null);
        if (old != null) { // let its first pass end, which sets the send flags shared by all
            Field firstPassDone = LogSendThread.class.getDeclaredField("initialized");
            firstPassDone.setAccessible(true);
            // Waits at most 100 × 100 ms = 10 s; if the pass has not ended by then the thread is
            // stopped anyway.
            for (int i = 0; i < 100 && !firstPassDone.getBoolean(old); i++) {
                Thread.sleep(100);
            }
            old.stopRequested = true;
        }
        // Nulling these makes the next init build a new queue, send thread, session and crash
        // handler instead of reusing this test's.
        for (String name : new String[] {"deviceUuid", "logQueue", "sendThread", "projectName", "projectVersion",
                "sessionId", "crashHandler", "config", "application", "context"}) {
            field(name).set(null, null);
        }
        field("sessionLogSent").set(null, false);
        field("instance").set(null, new NeloLog());
        // These switches live outside NeloLog, so the field loop above does not reset them.
        LogSendThread.crashSessionEnabled = false;
        NetworkUtils.enabled = false;
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    private static Field field(String name) throws Exception {
        Field f = NeloLog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    boolean start() {
        return NeloLog.init(app, collector.url(), collector.port(), "proj", "1.0.0", "user");
    }

    /** Sends the settings GET to the stand-in, which answers with the given reply. */
    static void serveSettings(String reply) {
        collector.setSettings(reply);
        // The JVM's standard http.proxyHost and http.proxyPort properties send plain-HTTP requests
        // through the collector's port, so the settings GET reaches it whatever host it names;
        // tearDown clears both.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(collector.port()));
    }

    /** Every event received so far; a body that is no JSON array fails the test. */
    static List<JSONObject> events() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (String post : collector.posts()) {
            JSONArray array = new JSONArray(post);
            for (int i = 0; i < array.length(); i++) {
                all.add(array.getJSONObject(i));
            }
        }
        return all;
    }

    static List<JSONObject> find(String key, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events()) {
            // optString with a null fallback yields null for a missing key, so events without the
            // key never match; value itself must not be null.
            if (value.equals(event.optString(key, null))) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits (10 s at most) for an event whose key has the value. */
    static JSONObject await(String key, String value) throws Exception {
        // Re-reads every post each 100 ms instead of waiting on a signal, so a match is found in
        // whichever batch it arrived.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            List<JSONObject> found = find(key, value);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        // assertNotNull on null always fails, putting every received body in the message; the
        // return below is never reached.
        assertNotNull("no event with " + key + "=" + value + " in " + collector.posts(), null);
        return null;
    }
}
