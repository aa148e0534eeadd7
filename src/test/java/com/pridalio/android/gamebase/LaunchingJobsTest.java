/*
 * Tests the launching jobs of Gamebase against the Gateway. They cover the application-context
 * check in activeApp and initialize through the Unity message route. They also cover how
 * initialize errors map to codes, the launching status popups, the maintenance page and notice,
 * and the background status poll with its cached reads. Most popup tests follow one sequence: set
 * the Gateway's launching answer, start initialize without awaiting it, find the alert dialog by
 * its title and click a button. When a button starts an activity, the test hands back a result
 * with Gamebase.onActivityResult under that activity's request code, and only then awaits the
 * answer queue.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.webview.WebPageIntent;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Gateway;

/** Jobs: activate, initialize, the launching status UI, the status poll and the launching reads. */
public class LaunchingJobsTest extends CoreTestBase {

    @Test
    public void activeAppTakesOnlyTheApplication() {
        // The system info keeps the Application, and activeApp throws IllegalStateException when
        // given an Activity.
        assertSame(RuntimeEnvironment.getApplication(), GamebaseSystemInfo.getInstance().getApplicationContext());
        try {
            Gamebase.activeApp(activity);
            fail("an Activity context was accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void unityInitializeAnswersTheLaunchingInfo() throws Exception {
        DelegateManager.getInstance().getAsync(unityMessage(
                "gamebase://initialize", "{\"appID\":\"bixa-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}"));
        JSONObject reply = unityReply("gamebase://initialize");
        assertFalse(reply.has("gamebaseError"));
        // jsonData is itself a JSON string, so it is parsed again to reach launching.status.code,
        // which is 200 from the @Before setup.
        assertEquals(200, new JSONObject(reply.getString("jsonData")).getJSONObject("launching")
                .getJSONObject("status").getInt("code"));
        assertTrue(Gamebase.isInitialized());
        assertEquals("bixa-app", gateway.received("launching/getLaunching").get(0).getString("appId"));
    }

    @Test
    public void initializeErrors() throws Exception {
        // Reflection clears the private applicationContext of the GamebaseCore singleton, so
        // initialize takes the path without a context and answers code 32.
        Field context = GamebaseCore.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(GamebaseCore.getInstance(), null);
        assertEquals(32, ((GamebaseException) initialize(configuration().build())).getCode());
        // The context is restored here; otherwise the failure cases below would stop at the same
        // missing-context check.
        Gamebase.activeApp(RuntimeEnvironment.getApplication());

        // server failures are mapped to the client's codes
        gateway.fail("launching/getLaunching", -5100201, "launching server error");
        assertEquals(GamebaseError.LAUNCHING_SERVER_ERROR, ((GamebaseException) initialize(configuration().build())).getCode());
        gateway.fail("launching/getLaunching", -4040302, "unregistered app");
        assertEquals(GamebaseError.LAUNCHING_UNREGISTERED_APP, ((GamebaseException) initialize(configuration().build())).getCode());
        gateway.fail("launching/getLaunching", -9999999, "something else");
        assertEquals(GamebaseError.SERVER_UNKNOWN_ERROR, ((GamebaseException) initialize(configuration().build())).getCode());
        gateway.fail("launching/getLaunching", 0, null);
        // After only failed initialize calls, Gamebase is not marked initialized.
        assertFalse(Gamebase.isInitialized());

        // no gateway at all
        gateway.stop();
        try {
            assertEquals(110, ((GamebaseException) initialize(configuration().build())).getCode());
        } finally {
            gateway = new Gateway().start();
        }
    }

    /** Starts initialize with the launching popups on; the answer arrives in the queue. */
    private BlockingQueue<Object> initializeWithPopups(JSONObject launching) {
        // The launching answer is set before initialize reads it. Both popup switches are on. The
        // queue is returned unawaited, so the test can drive the dialogs first.
        gateway.setLaunching(launching);
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        Gamebase.initialize(activity, configuration().enablePopup(true).enableLaunchingStatusPopup(true).build(),
                (data, exception) -> answer.add(exception != null ? exception : data));
        return answer;
    }

    private static AlertDialog dialogTitled(String title) throws Exception {
        // Matching on the title and on isShowing keeps this from returning a previous dialog that
        // is still the latest one recorded.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling the main looper lets the work that the click posted run before the test's next
        // step.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedForResult(int requestCode) {
        // The shadow hands out each started-for-result activity once. The request code is checked
        // before the intent is returned.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void launchingStatusPopups() throws Exception {
        // 201: update recommended; "Update now" opens the market, the popup comes back, "Later" goes on
        BlockingQueue<Object> answer = initializeWithPopups(launching(201));
        AlertDialog dialog = dialogTitled("Update available");
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens app.install.url from the launching answer with request code
        // 38291.
        assertEquals("market://details?id=com.Qualaria.Bixa", nextStartedForResult(38291).getDataString());
        // This clears the latest dialog, so the next dialogTitled waits for the popup to reappear
        // instead of returning the one already clicked.
        ShadowDialog.reset();
        Gamebase.onActivityResult(38291, Activity.RESULT_CANCELED, null);
        click(dialogTitled("Update available"), DialogInterface.BUTTON_NEGATIVE);
        // The answer arrives only after "Later", and it still carries status 201.
        assertEquals(201, ((LaunchingInfo) await(answer)).getStatus().getCode());

        // 300: update required opens the market; the answer follows the market's return
        answer = initializeWithPopups(launching(300));
        click(dialogTitled("Update required"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, nextStartedForResult(38291).getAction());
        // For 300 there is no "Later". The answer comes once the market activity's result is
        // handed back.
        Gamebase.onActivityResult(38291, Activity.RESULT_CANCELED, null);
        assertEquals(300, ((LaunchingInfo) await(answer)).getStatus().getCode());

        // 301 blocked, 302 closed (the activity stack finishes)
        answer = initializeWithPopups(launching(301));
        AlertDialog blocked = dialogTitled("Access blocked");
        // The dialog's message is status.message from launching(), so code 301 gives "status 301".
        assertEquals("status 301", shadowOf(blocked).getMessage().toString());
        click(blocked, DialogInterface.BUTTON_POSITIVE);
        assertEquals(301, ((LaunchingInfo) await(answer)).getStatus().getCode());
        answer = initializeWithPopups(launching(302));
        click(dialogTitled("Service closed"), DialogInterface.BUTTON_POSITIVE);
        await(answer);
        // For 302 the answer's content is not checked. The test checks only that the activity is
        // finishing after it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maintenancePageAndNotice() throws Exception {
        JSONObject launching = launching(303);
        launching.getJSONObject("launching")
                .put("maintenance", new JSONObject().put("pageTypeCode", "DEFAULT").put("message", "back at noon\n\"soon\"")
                        .put("beginDate", "2020-01-01T10:00:00").put("endDate", "2020-01-01T12:00:00").put("timezone", "UTC"))
                .put("notice", new JSONObject().put("title", "Event").put("message", "double coins")
                        .put("url", "https://notice.example/event"));
        BlockingQueue<Object> answer = initializeWithPopups(launching);
        click(dialogTitled("Maintenance"), DialogInterface.BUTTON_POSITIVE);
        Intent page = nextStartedForResult(38292);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The WebViewActivity is built from the started intent, so it loads the page the way the
        // app would start it.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals("file:///android_asset/www/maintenance/gamebase-maintenance.html", shadowOf(view).getLastLoadedUrl());
        // the page asks for the maintenance info: a line break and quotes stay inside its string
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gamebase://getMaintenanceInfo?callback=show");
        String script = shadowOf(view).getLastEvaluatedJavascript();
        // The newline becomes \n and each quote becomes \" inside the JS string, so back at noon,
        // newline, "soon" arrives as "back at noon\n\"soon\"".
        assertTrue(script, script.startsWith("javascript:show(\"status 303\", ") && script.endsWith(", \"back at noon\\n\\\"soon\\\"\")"));
        ShadowDialog.reset();
        // A RESULT_OK for the maintenance page, request code 38292, moves the flow on to the
        // notice popup.
        Gamebase.onActivityResult(38292, Activity.RESULT_OK, null);

        // then the notice: its detail page, then back to the notice, closed with its button
        AlertDialog notice = dialogTitled("Event");
        assertEquals("double coins", shadowOf(notice).getMessage().toString());
        click(notice, DialogInterface.BUTTON_POSITIVE);
        // WebPageIntent wraps the started intent to read the detail page URL, which is notice.url
        // from the launching answer.
        assertEquals("https://notice.example/event", new WebPageIntent(
                nextStartedForResult(38294)).getUrl());
        ShadowDialog.reset();
        Gamebase.onActivityResult(38294, Activity.RESULT_OK, null);
        // The notice comes back after its page returns, and its negative button ends the flow with
        // the 303 answer.
        click(dialogTitled("Event"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(303, ((LaunchingInfo) await(answer)).getStatus().getCode());
    }

    @Test
    public void maintenanceUrlWithNoAppToViewItGoesOn() throws Exception {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException from
        // startActivity when no activity resolves the intent. The test checks that initialize
        // still answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // no app here views the URL
        JSONObject launching = launching(303);
        launching.getJSONObject("launching").put("maintenance", new JSONObject().put("pageTypeCode", "URL")
                .put("url", "https://maintenance.example/now").put("message", "back at noon"));
        BlockingQueue<Object> answer = initializeWithPopups(launching);
        click(dialogTitled("Maintenance"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(303, ((LaunchingInfo) await(answer)).getStatus().getCode());
    }

    @Test
    public void statusAskedBeforeAnyLaunchingIsAnswered() throws Exception {
        initialize(configuration().build());
        // The fully qualified name is needed because the unqualified LaunchingManager further down
        // resolves to the class of the same name in this package. This fresh instance gets the
        // core's executor and empty listeners, and it has never fetched a launching answer.
        com.pridalio.android.gamebase.launching.LaunchingManager fresh = new com.pridalio.android.gamebase.launching.LaunchingManager(
                GamebaseCore.getInstance().getExecutor(), 60000, 60000, status -> { }, info -> { });
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        fresh.updateLaunchingStatus((status, exception) -> answer.add(exception != null ? exception : status));
        // Even so, the status read answers code 200 from the Gateway's current launching answer.
        assertEquals(200, ((LaunchingStatus) await(answer)).getCode());
    }

    @Test
    public void statusPollRefetchesOnChangeAndReadsAreCached() throws Exception {
        long interval = LaunchingManager.statusIntervalMs;
        // The interval is lowered only while initialize runs, so the poll it starts uses 300 ms.
        // The finally restores the value for other tests, even when initialize fails.
        LaunchingManager.statusIntervalMs = 300;
        try {
            initialize(configuration().build());
        } finally {
            LaunchingManager.statusIntervalMs = interval;
        }
        BlockingQueue<ObserverMessage> messages = new LinkedBlockingQueue<>();
        Observer observer = messages::add;
        Gamebase.addObserver(observer);
        // reads and polls that find the same status are answered from the cache
        waitFor(() -> gateway.received("launching/getLaunchingStatus").size() >= 2);
        assertTrue(Gamebase.isSandbox());
        assertEquals("push-app-key", Gamebase.Launching.getLaunchingInformations().getAppKey("push"));
        assertEquals(1, gateway.received("launching/getLaunching").size());
        assertNull(messages.poll());

        // a changed status is fetched again (a poll that lands before that fetch ends may fetch once more)
        gateway.setLaunching(launching(303));
        ObserverMessage message = await(messages);
        assertEquals("launching", message.type);
        assertEquals(303, ((Number) message.data.get("code")).intValue());
        waitFor(() -> Gamebase.Launching.getLaunchingStatus() == 303);
        assertTrue(gateway.received("launching/getLaunching").size() >= 2);
    }
}
