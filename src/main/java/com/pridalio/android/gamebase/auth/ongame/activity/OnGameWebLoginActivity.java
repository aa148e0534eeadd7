/*
 * onCreate reads the LoginIntent, keeps its redirect URI, wires the close button and a
 * WebViewClient, then builds the login URL and loads it behind a loading dialog. Each navigation
 * goes through handleRedirect, which compares the URL with the kept redirect URI; a match ends the
 * activity with an AuthResultIntent, other URLs load normally. The loading dialog is dismissed
 * when each page finishes and again in onDestroy.
 */
package com.pridalio.android.gamebase.auth.ongame.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.auth.ongame.R;
import com.pridalio.android.gamebase.auth.ongame.d.AuthResultIntent;
import com.pridalio.android.gamebase.auth.ongame.d.LoginIntent;
import com.pridalio.android.gamebase.auth.ongame.e.LoadingDialog;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the OnGame login page for a {@link LoginIntent} and finishes when the page navigates to the
 * redirect URI: result 100 with token_id/access_token, 102 with error/error_description, 101 when
 * closed with the close button (back finishes with no data, which also counts as a cancel).
 */
public class OnGameWebLoginActivity extends Activity {
    private static final String TAG = "OnGameWebLoginActivity";

    /**
     * The caller reads these in onActivityResult; a back press gives the platform's
     * RESULT_CANCELED with no data.
     */
    public static final int RESULT_LOGIN_SUCCESS = 100;
    public static final int RESULT_LOGIN_CANCELED = 101;
    public static final int RESULT_LOGIN_FAILED = 102;

    private WebView webView;
    private String redirectUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongame_login);

        LoginIntent loginIntent = new LoginIntent(getIntent());
        // Kept for handleRedirect; if it is empty, no URL is treated as the redirect and the page
        // never finishes the activity itself.
        redirectUri = loginIntent.getRedirectUri();

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result intent is empty: no token and no error.
                setResult(RESULT_LOGIN_CANCELED, new AuthResultIntent());
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True stops the WebView from loading the redirect URI; false lets it load the URL
                // as usual.
                return handleRedirect(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, so the dialog shown in onCreate closes once the
                // first page loads.
                LoadingDialog.dismiss(OnGameWebLoginActivity.this);
            }
        });

        String url = buildLoginUrl(loginIntent);
        Logger.d(TAG, "Load " + url);
        LoadingDialog.show(this, getString(R.string.gamebase_auth_ongame_loading_msg));
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Also dismissed here for the case where the activity ends before any page finished.
        LoadingDialog.dismiss(this);
        super.onDestroy();
    }

    private static String buildLoginUrl(LoginIntent loginIntent) {
        // The fixed parameters are appended first, then the extra queries, whose order follows the
        // HashMap.
        Uri.Builder builder = Uri.parse(loginIntent.getLoginUrl()).buildUpon()
                .appendQueryParameter("client_id", loginIntent.getClientId())
                .appendQueryParameter("redirect_uri", loginIntent.getRedirectUri())
                .appendQueryParameter("type", loginIntent.getType())
                .appendQueryParameter("game", loginIntent.getGame())
                .appendQueryParameter("display_language", loginIntent.getDisplayLanguage());
        HashMap<String, Object> queries = loginIntent.getQueries();
        if (queries != null) {
            for (Map.Entry<String, Object> query : queries.entrySet()) {
                // Values go through String.valueOf, so an Integer 3 becomes "3" and a null value
                // becomes "null".
                builder.appendQueryParameter(query.getKey(), String.valueOf(query.getValue()));
            }
        }
        return builder.build().toString();
    }

    /**
     * Finishes with the login result when url is the redirect URI; returns whether it was.
     */
    private boolean handleRedirect(String url) {
        if (TextUtils.isEmpty(redirectUri) || url == null || !url.startsWith(redirectUri) || isFinishing()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        AuthResultIntent result = new AuthResultIntent();
        String error = uri.getQueryParameter("error");
        // No error or an empty one counts as success even if token_id is absent, in which case the
        // tokens are null; "?error=access_denied&error_description=x" gives 102 with both values.
        if (TextUtils.isEmpty(error)) {
            result.setTokenId(uri.getQueryParameter("token_id"));
            result.setAccessToken(uri.getQueryParameter("access_token"));
            setResult(RESULT_LOGIN_SUCCESS, result);
        } else {
            result.setError(error);
            result.setErrorDescription(uri.getQueryParameter("error_description"));
            setResult(RESULT_LOGIN_FAILED, result);
        }
        finish();
        // Returning true keeps the WebView from trying to load the redirect URI while the activity
        // finishes.
        return true;
    }
}
