package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles one custom-scheme URL (scheme://action?params) opened in a web page. It is Parcelable so
 * that it can travel to the web view activity in its Intent.
 */
public interface ProtocolHandler extends Parcelable {
    /**
     * @return true when the URL was handled
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView view, String url);
}
