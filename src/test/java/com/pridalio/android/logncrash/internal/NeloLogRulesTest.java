/*
 * Checks the rules NeloLog applies before an event leaves: which custom keys it accepts, skipping
 * repeated events, remote settings that gate event types, the send policy off Wi-Fi, a new session
 * after a crash under initUnity, and the version format init takes. Tests check that something was
 * not sent only after a later marker event has arrived.
 */
package com.pridalio.android.logncrash.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.LogCollector;

/** The rules the SDK's jobs rest on: key rule, dedup, send conditions, send policy, crash sessions, version check. */
public class NeloLogRulesTest extends CollectorTestBase {

    @Test
    public void customKeysFollowTheKeyRuleAndAvoidReservedWords() throws Exception {
        start();
        // Refused keys: one starts with a digit, one holds a dot, one is empty; USERID and
        // projectname differ only by case from the UserID and projectName fields events carry.
        for (String key : new String[] {"1user", "user.name", "", "USERID", "projectname", "Rooted"}) {
            NeloLog.putCustomMessage(key, "x");
        }
        NeloLog.putCustomMessage("user_1-a", "ok");
        NeloLog.info("type", "keys");
        JSONObject event = await("body", "keys");
        assertEquals("ok", event.getString("user_1-a"));
        for (String key : new String[] {"1user", "user.name", "USERID", "projectname", "Rooted"}) {
            assertFalse(key, event.has(key));
        }
    }

    @Test
    public void identicalEventsAreSentOnceWhileDedupIsOn() throws Exception {
        start();
        // The warn and the first info differ in level, so both go; the second info repeats the
        // first and is skipped, giving 2.
        NeloLog.warn("type", "same");
        NeloLog.info("type", "same");
        NeloLog.info("type", "same");
        await("body", "same"); // its batch ends with a skipped duplicate and must still be a JSON array
        NeloLog.info("type", "mark-1");
        await("body", "mark-1");
        assertEquals(2, find("body", "same").size());

        // After this call both repeats arrive, taking the count from 2 to 4.
        NeloLog.setSendingEnabled(false);
        NeloLog.info("type", "same");
        NeloLog.info("type", "same");
        NeloLog.info("type", "mark-2");
        await("body", "mark-2");
        assertEquals(4, find("body", "same").size());
    }

    @Test
    public void settingsGateSessionAndCrashEventsByType() throws Exception {
        // Under this reply plain logs go but session, handled-exception and crash events do not,
        // as the asserts below show.
        serveSettings(LogCollector.settings(true, false, false, null));
        start();
        NeloLog.log(LogLevel.ERROR, "handled-off", new RuntimeException());
        NeloLog.fatal(new RuntimeException(), "type", "crash-off");
        NeloLog.info("type", "log-on");
        // log-on is logged last, so the two gated events would be expected by the time it arrives
        // had they been sent.
        await("body", "log-on");
        assertTrue(find("logType", "SESSION").isEmpty());
        assertTrue(find("body", "handled-off").isEmpty() && find("body", "crash-off").isEmpty());
    }

    @Test
    public void offWifiTheSendPolicyHoldsOrSavesEvents() throws Exception {
        start();
        // Waiting for the session event first makes sure the send thread is running before the
        // network changes.
        await("logType", "SESSION");
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        NeloLog.setLogFilter(SendPolicy.ONLY_WIFI_WITHOUT_FILE_SAVE);
        NeloLog.info("type", "waits-for-wifi");
        // After 1.5 s on mobile nothing is sent, yet the event is only held: it arrives once Wi-Fi
        // is back.
        Thread.sleep(1500);
        assertTrue(find("body", "waits-for-wifi").isEmpty());
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        await("body", "waits-for-wifi");

        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        NeloLog.setLogFilter(SendPolicy.ONLY_WIFI_WITH_FILE_SAVE);
        NeloLog.info("type", "to-the-file");
        File saved = new File(Environment.getExternalStorageDirectory(), "logncrashAndroid/proj/lnc_android_log.txt");
        // Polls the saved file for up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && !(saved.exists() && new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
                .contains("to-the-file")); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("\"body\":\"to-the-file\""));

        NeloLog.setLogFilter(SendPolicy.ALL);
        NeloLog.info("type", "any-network");
        await("body", "any-network");
        // Under ALL the new event goes, but the one saved to the file is not sent in this process.
        assertTrue(find("body", "to-the-file").isEmpty());
    }

    private void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        // Sets the name getTypeName() returns, to match the numeric type.
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void underUnityACrashStartsANewSession() throws Exception {
        NeloLog.initUnity(app, collector.url(), collector.port(), "proj", "1.0.0", "user", false, "src.zip");
        String first = await("logType", "SESSION").getString("SessionID");
        NeloLog.fatal(new RuntimeException(), "type", "unity-crash");
        // The crash event still carries the session it happened in.
        assertEquals(first, await("body", "unity-crash").getString("SessionID"));
        List<JSONObject> sessions = find("logType", "SESSION");
        // A second SESSION event with a new id follows the crash.
        assertEquals(2, sessions.size());
        assertNotEquals(first, sessions.get(1).getString("SessionID"));
    }

    @Test
    public void initRefusesAVersionThatIsNotDigitsAndDots() throws Exception {
        for (String bad : new String[] {"", "v1.0", ".1", "1.0-beta"}) {
            // Resets NeloLog before each try, so every refusal comes from a fresh init.
            newProcess();
            assertFalse(bad, NeloLog.init(app, collector.url(), collector.port(), "proj", bad, "user"));
        }
        assertTrue(NeloLog.init(app, collector.url(), collector.port(), "proj", "10.2.33", "user")); // a retry starts it
        assertEquals("10.2.33", await("logType", "SESSION").getString("projectVersion"));
    }
}
