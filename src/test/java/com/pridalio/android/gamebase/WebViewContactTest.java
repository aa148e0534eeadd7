package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebPageIntent;
import com.pridalio.android.gamebase.unityplugin.GamebaseContactPlugin;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class WebViewContactTest extends FeatureTestBase {

    /** The web view activity the app asked for (request code 38290), started as Android would. */
    private GamebaseWebViewActivity opened(String url) {
        // Takes the next activity started for a result from the test's activity, so it must be
        // called after the call that opens the page.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38290, started.requestCode);
        assertEquals(url, new WebPageIntent(started.intent).getUrl());
        return Robolectric.buildActivity(GamebaseWebViewActivity.class, started.intent).setup().get();
    }

    /** The page asks for a gamebase:// protocol; returns the web view. */
    private static ShadowWebView page(Activity page, String url) {
        WebView webView = page.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(webView);
    }

    private void closed(Activity page) {
        // Feeds the page's own intent back to the caller with RESULT_CANCELED, as Android does
        // when the page closes.
        shadowOf(activity).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void showWebViewAppliesTheConfigurationAnswersProtocolsAndReportsClosing() throws Exception {
        loggedIn();
        Gamebase.WebView.showWebView(activity, "https://news.example/today", new GamebaseWebViewConfiguration.Builder()
                .setTitleText("News").setNavigationBarColor(0xff112233).setBackButtonVisible(false)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).build(), done(), null, null);
        GamebaseWebViewActivity page = opened("https://news.example/today");
        // Each builder setting must appear on the page: the title, the navigation bar colour, the
        // hidden back button and portrait orientation.
        assertEquals("News", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
        assertEquals(0xff112233, ((ColorDrawable) page.findViewById(R.id.navigation_bar).getBackground()).getColor());
        assertEquals(View.GONE, page.findViewById(R.id.back_button).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals("https://news.example/today", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // getuserid with callback=onUser answers by loading a javascript: URL that calls onUser
        // with the logged-in user's id, U1.
        assertEquals("javascript:onUser(\"U1\")", page(page, "gamebase://getuserid?callback=onUser").getLastLoadedUrl());
        // canGoBack is set to true so that goback actually calls goBack on the web view.
        shadowOf((WebView) page.findViewById(R.id.webview)).setCanGoBack(true);
        assertEquals(1, page(page, "gamebase://goback").getGoBackInvocations());
        page(page, "gamebase://dismiss");
        assertTrue(page.isFinishing());
        closed(page);
        // A page closed by dismiss reports error 31 to the showWebView callback.
        assertEquals(31, errorCode());
    }

    @Test
    public void openWebBrowserStartsTheBrowserAndCloseWebViewClosesIt() throws Exception {
        Gamebase.WebView.openWebBrowser(activity, "https://bixa.example/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://bixa.example/", browser.getDataString());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The page is started from Host, whose finishActivity override records the request code
        // instead of finishing anything.
        Gamebase.WebView.showWebView(host, "https://news.example/");
        Gamebase.WebView.closeWebView(host);
        // closeWebView must ask to finish exactly the request code the web view was started with.
        assertEquals(shadowOf(host).getNextStartedActivityForResult().requestCode, host.finishedRequestCode);
    }

    /** Android finishes the activity started for that request code; Robolectric does not, so the host records it. */
    public static class Host extends Activity {
        /**
         * Stays 0 until finishActivity is called.
         */
        int finishedRequestCode;

        @Override
        public void finishActivity(int requestCode) {
            finishedRequestCode = requestCode;
        }
    }

    @Test
    public void contactOpensTheCsPageThatGetsTheUserIdAndClosesAsSuccess() throws Exception {
        loggedIn();
        // The contact page opens at the customer-service URL from launching, and closing it counts
        // as success.
        Gamebase.Contact.openContact(activity, done());
        GamebaseWebViewActivity page = opened("https://cs.example/help");
        assertEquals("javascript:cs(\"U1\")", page(page, "gamebase://getuserid?callback=cs").getLastLoadedUrl());
        closed(page);
        assertEquals("done", answer());

        new GamebaseContactPlugin();
        DelegateManager.getInstance().getAsync(unity("gamebase://openContact", 9, ""));
        closed(opened("https://cs.example/help"));
        JSONObject reply = reply();
        assertEquals("gamebase://openContact", reply.getString("scheme"));
        assertEquals(9, reply.getInt("handle"));
        // A successful bridge reply carries the request's scheme and handle, with a null
        // gamebaseError.
        assertTrue(reply.isNull("gamebaseError"));
    }

    @Test
    public void contactWithoutCsUrlGivesItsError() throws Exception {
        JSONObject noCs = launching(200);
        // Removing customerService from the launching app data leaves no contact URL, and
        // openContact then answers with error 7001.
        noCs.getJSONObject("launching").getJSONObject("app").remove("customerService");
        gateway.setLaunching(noCs);
        loggedOut();
        Gamebase.Contact.openContact(activity, done());
        assertEquals(7001, errorCode());
    }
}
