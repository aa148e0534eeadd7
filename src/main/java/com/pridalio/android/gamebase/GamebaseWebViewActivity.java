/*
 * Extends the shared web view activity so that custom-scheme URLs go to WebViewLauncher before the
 * base class decides the result.
 */
package com.pridalio.android.gamebase;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;

public class GamebaseWebViewActivity extends WebViewActivity {

    @Override
    protected boolean handleCustomScheme(WebView view, String url) {
        WebViewLauncher.handleCustomScheme(view, url);
        return super.handleCustomScheme(view, url);
    }
}
