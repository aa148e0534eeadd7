/*
 * Drives NeloLog as an app or an initUnity caller would and checks what reaches the collector: the
 * session event and device id, level logs, handled exceptions and crashes with their dump,
 * uncaught exceptions sent at the next start, custom fields, logcat fields, held events, remote
 * settings and saved events. Several tests call newProcess midway to imitate a restart while the
 * collector, files and shared preferences persist.
 */
package com.pridalio.android.logncrash.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.LogCollector;

/** The jobs of the Log & Crash SDK, through NeloLog as the app and Unity call it. */
public class NeloLogTest extends CollectorTestBase {

    private static String dump(JSONObject event) throws Exception {
        // DmpData carries the dump as Base64 without line breaks; decoding it as UTF-8 lets tests
        // search the stack trace text.
        return new String(Base64.decode(event.getString("DmpData"), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private File savedEvents() {
        // The file NeloLog writes held or unsent events to for project proj.
        return new File(Environment.getExternalStorageDirectory(), "logncrashAndroid/proj/lnc_android_log.txt");
    }

    @Test
    public void initKeepsTheDeviceIdAndSendsTheSessionEvent() throws Exception {
        assertTrue(start());
        JSONObject session = await("logType", "SESSION");
        assertEquals("Session created", session.getString("body"));
        // The DeviceID sent is the one kept in shared preferences.
        assertEquals(app.getSharedPreferences("lnc_device_id.xml", 0).getString("lnc_device_id", null),
                session.getString("DeviceID"));
        assertEquals("proj", session.getString("projectName"));
        assertEquals("1.0.0", session.getString("projectVersion"));
        assertEquals("user", session.getString("UserID"));
        assertEquals("v2", session.getString("logVersion"));
        // 36 characters of uppercase hex and dashes, the length of a UUID string.
        assertTrue(session.getString("SessionID").matches("[0-9A-F-]{36}"));

        newProcess(); // a new install with no Android id, and no phone-state permission: a random id, kept
        app.getSharedPreferences("lnc_device_id.xml", 0).edit().clear().commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Cleared so await finds the second process's session, not the first.
        collector.clear();
        assertTrue(start());
        String id = app.getSharedPreferences("lnc_device_id.xml", 0).getString("lnc_device_id", null);
        // The new id differs from the first, yet it is stored and sent in the same way.
        assertNotEquals(session.getString("DeviceID"), id);
        assertEquals(id, await("logType", "SESSION").getString("DeviceID"));
    }

    @Test
    public void aLevelLogAndAHandledExceptionReachTheCollector() throws Exception {
        start();
        NeloLog.warn("type", "at-warn");
        NeloLog.log(LogLevel.ERROR, "caught", new IllegalStateException("bad state"));
        JSONObject event = await("body", "at-warn");
        assertEquals("WARN", event.getString("logLevel"));
        // A level log carries logncrash-logType as its logType, whatever the type argument.
        assertEquals("logncrash-logType", event.getString("logType"));
        assertEquals("android-sdk-2.6.3", event.getString("SdkVersion"));
        JSONObject handled = await("body", "caught");
        assertEquals("HANDLED", handled.getString("logType"));
        // The dump holds the exception's class name and message.
        assertTrue(dump(handled).contains("IllegalStateException: bad state"));
    }

    @Test
    public void fatalWithAThrowableSendsACrash() throws Exception {
        start();
        NeloLog.fatal(new RuntimeException("kaboom"), "type", "crash-body");
        JSONObject crash = await("body", "crash-body");
        assertEquals("CRASH", crash.getString("logType"));
        assertEquals("CrashDump", crash.getString("logSource"));
        assertEquals("proguard", crash.getString("SymMethod"));
        assertEquals("android-java", crash.getString("CrashStyle"));
        assertTrue(dump(crash).contains("RuntimeException: kaboom"));
    }

    @Test
    public void uncaughtExceptionIsSavedAndSentAtTheNextStart() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        // Installed before start, so the handler NeloLog installs must pass the throwable on to
        // it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        start();
        await("logType", "SESSION");
        Throwable crash = new IllegalStateException("uncaught-1");
        // Calls the installed handler directly, as the runtime would on an uncaught exception,
        // without ending the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, previous.get(0));
        assertTrue(savedEvents().exists());
        // In this process the crash is only written to the file, not sent.
        assertTrue(find("logType", "CRASH").isEmpty());

        // After a restart the saved crash is sent, with the exception's class name and message as
        // its body.
        newProcess();
        start();
        JSONObject sent = await("logType", "CRASH");
        assertEquals("java.lang.IllegalStateException: uncaught-1", sent.getString("body"));
        assertTrue(dump(sent).contains("uncaught-1"));
    }

    @Test
    public void unityLogIsForwarded() throws Exception {
        assertTrue(NeloLog.initUnity(app, collector.url(), collector.port(), "proj", "1.0.0", "user", false, "src.zip"));
        assertTrue(NeloLog.sendUnityLog("WARN", "unity-type", "from-unity", "ZHVtcA=="));
        // A null log type is refused and returns false.
        assertFalse(NeloLog.sendUnityLog("WARN", null, "no-type", ""));
        JSONObject event = await("body", "from-unity");
        assertEquals("WARN", event.getString("logLevel"));
        assertEquals("unity-type", event.getString("logType"));
        assertEquals("unity-cs", event.getString("CrashStyle"));
        assertEquals("ZHVtcA==", event.getString("DmpData"));
        assertEquals("src.zip", event.getString("Unity"));
    }

    @Test
    public void customFieldsGoOnLaterEvents() throws Exception {
        start();
        NeloLog.putCustomMessage("stage", "boss_1");
        NeloLog.putCustomMessage("gold", "10");
        NeloLog.info("type", "with-both");
        // Removing or clearing affects only events logged afterwards; with-both, logged earlier,
        // still has both fields.
        NeloLog.removeCustomMessage("gold");
        NeloLog.info("type", "with-stage");
        NeloLog.clearCustomMessage();
        NeloLog.info("type", "with-none");
        JSONObject both = await("body", "with-both");
        assertEquals("boss_1", both.getString("stage"));
        assertEquals("10", both.getString("gold"));
        JSONObject stage = await("body", "with-stage");
        assertEquals("boss_1", stage.getString("stage"));
        assertFalse(stage.has("gold"));
        assertFalse(await("body", "with-none").has("stage"));
    }

    @Test
    public void logcatSwitchesAndDebugMode() throws Exception {
        NeloLog.setCrashReportEnabled(true);
        start();
        NeloLog.setAnrEnabled(true);
        NeloLog.setDebugMode(true);
        assertTrue(NeloLog.isCrashReportEnabled() && NeloLog.isAnrEnabled());
        // Logcat is reported off, yet the crash below carries main and events logcat fields,
        // though no radio one.
        assertFalse(NeloLog.isLogcatEnabled());
        NeloLog.fatal(new RuntimeException(), "type", "with-logcat");
        JSONObject crash = await("body", "with-logcat");
        assertTrue(crash.has("LogcatMain") && crash.has("LogcatEvents"));
        assertFalse(crash.has("LogcatRadio"));
        boolean debugLine = false;
        // ShadowLog keeps what was written to android.util.Log; with debug mode on a send is
        // logged under the LOGNCRASH tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOGNCRASH")) {
            debugLine |= item.msg.startsWith("[HttpsConnector] send");
        }
        assertTrue(debugLine);
    }

    @Test
    public void eventsHeldWhileUnityRunsOrAfterStopSendingGoWithACrash() throws Exception {
        // With true here NeloLog holds events: after 1.5 s nothing has been posted, not even the
        // session event.
        NeloLog.initUnity(app, collector.url(), collector.port(), "proj", "1.0.0", "user", true, "");
        NeloLog.info("type", "held");
        Thread.sleep(1500);
        assertTrue(collector.posts().isEmpty());
        NeloLog.fatal(new RuntimeException(), "type", "crash-1");
        await("body", "held");

        // stopSending holds later events the same way until the next crash.
        NeloLog.stopSending();
        NeloLog.info("type", "stopped");
        Thread.sleep(1500);
        assertTrue(find("body", "stopped").isEmpty());
        NeloLog.fatal(new RuntimeException(), "type", "crash-2");
        await("body", "stopped");
    }

    @Test
    public void clearLogcatSaysWhetherTheHostLogcatRan() {
        boolean hostHasLogcat = false;
        // The expected result is whether an executable named logcat is on the host's PATH.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            hostHasLogcat |= new File(dir, "logcat").canExecute();
        }
        assertEquals(hostHasLogcat, NeloLog.clearLogcat());
    }

    @Test
    public void remoteSettingsSwitchSendingAndRunNetworkInsight() throws Exception {
        String target = "http://127.0.0.1:" + collector.port() + "/ni/ping";
        // Under this reply plain logs are dropped, crashes are sent, and the listed URL is pinged
        // and reported as a NETWORKINSIGHTS event.
        serveSettings(LogCollector.settings(false, true, true, "[\"" + target + "\"]"));
        start();
        JSONObject insight = await("logType", "NETWORKINSIGHTS");
        assertEquals(target, insight.getString("Url"));
        // Status holds the HTTP status the collector answered the ping with.
        assertEquals("200", insight.getString("Status"));
        // The settings GET names its own host but reached the collector through the proxy that
        // serveSettings set.
        assertTrue(collector.gets().contains("http://config.example/v2/proj/logsconf"));
        NeloLog.info("type", "log-off");
        NeloLog.fatal(new RuntimeException(), "type", "crash-on");
        await("body", "crash-on");

        newProcess(); // the fetch fails: the saved settings apply
        // A null reply makes the fetch fail; the settings saved by the first start still turn
        // plain logs off.
        collector.setSettings(null);
        start();
        NeloLog.info("type", "still-off");
        NeloLog.fatal(new RuntimeException(), "type", "crash-2");
        await("body", "crash-2");
        assertTrue(find("body", "log-off").isEmpty() && find("body", "still-off").isEmpty());

        newProcess(); // nothing saved either: all on
        // With the saved settings deleted and the fetch still failing, only the defaults apply.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "logncrashAndroid/proj/lnc_settings.data").delete());
        start();
        NeloLog.info("type", "default-on");
        await("body", "default-on");
    }

    @Test
    public void savedEventsAreSentAtStartAndTheFileRemoved() throws Exception {
        File file = savedEvents();
        file.getParentFile().mkdirs();
        // 1 << 20 = 1,048,576 x characters, so the first saved event's JSON is over 1 MB.
        String mb = new String(new char[1 << 20]).replace('\0', 'x');
        // The file holds events as JSON objects, each followed by a comma.
        Files.write(file.toPath(), ("{\"body\":\"saved-1\",\"logLevel\":\"INFO\",\"logType\":\"CRASH\",\"Pad\":\"" + mb + "\"},"
                + "{\"body\":\"saved-2\",\"logLevel\":\"WARN\",\"logType\":\"t\",\"Extra\":\"x\"},").getBytes());
        start();
        assertEquals("CRASH", await("body", "saved-1").getString("logType")); // over 1 MB: a batch of its own
        assertEquals("x", await("body", "saved-2").getString("Extra"));
        assertFalse(file.exists());

        NeloLog.info("type", mb + mb + "over-2-mb"); // a log over 2 MB is sent in a batch of its own too
        NeloLog.info("type", "after-2-mb");
        await("body", "after-2-mb");
        // The 2,097,161-character body (2 × 1,048,576 + 9) arrived exactly once by the time the
        // later event did.
        assertEquals(1, find("body", mb + mb + "over-2-mb").size());
    }
}
