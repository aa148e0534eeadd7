package com.pridalio.android.gamebase.base.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.ProtocolHandler;

/**
 * Shows the URL or HTML of a {@link WebPageIntent} below a navigation bar with a title, a back and
 * a close button. URLs that are not http(s) go to {@link #handleCustomScheme(WebView, String)},
 * which hands them to the intent's {@link ProtocolHandler}. Closing finishes without setting a
 * result, so the caller gets RESULT_CANCELED.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    /** Navigation bar colour when the intent sets none (GamebaseWebViewConfiguration's default). */
    private static final int DEFAULT_NAVIGATION_BAR_COLOR = 0xffffffff;

    private WebView webView;
    private ProtocolHandler webProtocols;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebPageIntent intent = new WebPageIntent(getIntent());

        // With UNSPECIFIED the system chooses the orientation when the intent sets none.
        setRequestedOrientation(intent.getScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        setContentView(intent.getLayoutResourceId(R.layout.activity_web_browser));

        View navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setBackgroundColor(intent.getNavigationBarColor(DEFAULT_NAVIGATION_BAR_COLOR));
        // -1 (unset) keeps the layout's height; a set height is in dp.
        int navigationBarHeight = intent.getNavigationBarHeight(-1);
        if (navigationBarHeight >= 0) {
            ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
            // applyDimension turns dp into pixels: 48 dp at density 2.0 gives 96 px.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, navigationBarHeight,
                    getResources().getDisplayMetrics());
            navigationBar.setLayoutParams(params);
        }

        TextView titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText(intent.getTitleText());

        View backButton = findViewById(R.id.back_button);
        // GONE, not INVISIBLE, so a hidden button takes no space in the bar.
        backButton.setVisibility(intent.isBackButtonVisible(true) ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through onBackPressed, so the page history is stepped back before the
                // activity closes.
                onBackPressed();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes even when the page has history, unlike the back button.
                finish();
            }
        });

        // 0 keeps the layout's default image.
        int backImage = intent.getBackButtonImageResource(0);
        if (backImage != 0) {
            ((ImageView) findViewById(R.id.back_button_image)).setImageResource(backImage);
        }
        int closeImage = intent.getCloseButtonImageResource(0);
        if (closeImage != 0) {
            ((ImageView) findViewById(R.id.close_button_image)).setImageResource(closeImage);
        }

        webProtocols = intent.getWebProtocols();

        // setWebContentsDebuggingEnabled exists only from KitKat (API 19). Calling it on earlier
        // versions would throw NoSuchMethodError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static switch that applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(intent.isGamebaseDebugMode());
        }
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // The protocols answer the page through javascript: calls.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                handleCustomScheme(view, url);
                // Returning true stops the load even when no protocol handled the URL.
                return true;
            }
        });

        if ("DEFAULT_HTML".equalsIgnoreCase(intent.getPageTypeCode())) {
            // With a null base URL, relative links in the HTML resolve against about:blank.
            webView.loadDataWithBaseURL(null, intent.getHtmlString(), "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(intent.getUrl());
        }
    }

    /**
     * Hands a custom-scheme URL to the intent's protocol handler.
     *
     * @return true when a protocol handled the URL
     */
    protected boolean handleCustomScheme(WebView view, String url) {
        Logger.d(TAG, "handleCustomScheme(" + url + ")");
        // When the intent carries no protocols, the URL is dropped.
        if (webProtocols == null) {
            return false;
        }
        return webProtocols.shouldHandleCustomScheme(this, view, url);
    }

    @Override
    public void onBackPressed() {
        // webView is null only before onCreate has found it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
