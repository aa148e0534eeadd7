package com.pridalio.android.logncrash.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.LogCollector;

/** The rules the SDK's jobs rest on: key rule, dedup, send conditions, crash sessions, version check. */
public class NeloLogRulesTest extends CollectorTestBase {

    @Test
    public void customKeysFollowTheKeyRuleAndAvoidReservedWords() throws Exception {
        start();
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
        NeloLog.warn("type", "same");
        NeloLog.info("type", "same");
        NeloLog.info("type", "same");
        await("body", "same"); // its batch ends with a skipped duplicate and must still be a JSON array
        NeloLog.info("type", "mark-1");
        await("body", "mark-1");
        assertEquals(2, find("body", "same").size());

        NeloLog.setSendingEnabled(false);
        NeloLog.info("type", "same");
        NeloLog.info("type", "same");
        NeloLog.info("type", "mark-2");
        await("body", "mark-2");
        assertEquals(4, find("body", "same").size());
    }

    @Test
    public void settingsGateSessionAndCrashEventsByType() throws Exception {
        serveSettings(LogCollector.settings(true, false, false, null));
        start();
        NeloLog.log(LogLevel.ERROR, "handled-off", new RuntimeException());
        NeloLog.fatal(new RuntimeException(), "type", "crash-off");
        NeloLog.info("type", "log-on");
        await("body", "log-on");
        assertTrue(find("logType", "SESSION").isEmpty());
        assertTrue(find("body", "handled-off").isEmpty() && find("body", "crash-off").isEmpty());
    }

    @Test
    public void underUnityACrashStartsANewSession() throws Exception {
        NeloLog.initUnity(app, collector.url(), collector.port(), "proj", "1.0.0", "user", false, "src.zip");
        String first = await("logType", "SESSION").getString("SessionID");
        NeloLog.fatal(new RuntimeException(), "type", "unity-crash");
        assertEquals(first, await("body", "unity-crash").getString("SessionID"));
        List<JSONObject> sessions = find("logType", "SESSION");
        assertEquals(2, sessions.size());
        assertNotEquals(first, sessions.get(1).getString("SessionID"));
    }

    @Test
    public void initRefusesAVersionThatIsNotDigitsAndDots() throws Exception {
        for (String bad : new String[] {"", "v1.0", ".1", "1.0-beta"}) {
            newProcess();
            assertFalse(bad, NeloLog.init(app, collector.url(), collector.port(), "proj", bad, "user"));
        }
        newProcess();
        assertTrue(NeloLog.init(app, collector.url(), collector.port(), "proj", "10.2.33", "user"));
    }
}
