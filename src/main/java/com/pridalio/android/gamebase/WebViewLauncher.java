/*
 * Opens URLs either in the external browser or in an in-app web view activity started for result,
 * and reports that activity's outcome and custom-scheme links back through static callbacks.
 * openWebView stores the close callback and the allowed schemes, registers handlers for the
 * gamebase dismiss, goback and getuserid protocols, and starts the activity with a fixed request
 * code. Closing is reported only when onActivityResult receives that code. onClose then signals
 * success or an activity-destroyed error and clears all three static fields. While the view is
 * open, handleCustomScheme reports any URL that starts with a registered scheme prefix.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebPageIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

import java.util.ArrayList;
import java.util.List;

final class WebViewLauncher {
    /**
     * The same request code is used by startActivityForResult, finishActivity and
     * onActivityResult, and results with any other code are ignored.
     */
    private static final int REQUEST_CODE_WEBVIEW = 38290;

    /**
     * The static fields hold state for one web view at a time, so a second openWebView call
     * overwrites the callbacks of the first.
     */
    static GamebaseCallback closeCallback;

    static List<String> allowedSchemes;
    static GamebaseDataCallback<String> schemeCallback = null;

    private static void onClose(int resultCode) {
        Logger.d("GamebaseWebView", "onClosePostProcess() " + resultCode);

        allowedSchemes = null;
        schemeCallback = null;

        if (closeCallback != null) {
            // Any code other than RESULT_OK, including RESULT_CANCELED, is reported as
            // ANDROID_ACTIVITY_DESTROYED.
            if (resultCode != Activity.RESULT_OK) {
                closeCallback.onCallback(GamebaseError.newError("GamebaseWebView", GamebaseError.ANDROID_ACTIVITY_DESTROYED));
            } else {
                closeCallback.onCallback(null);
            }
        }
        // The callback is cleared after it is invoked, so a later result with the same request
        // code reports nothing.
        closeCallback = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WEBVIEW) {
            onClose(resultCode);
        }
    }

    public static void closeWebView(@NonNull Activity activity) {
        Logger.d("GamebaseWebView", "closeWebView()");
        if (null != activity) {
            activity.finishActivity(REQUEST_CODE_WEBVIEW);
        }
    }

    public static void openBrowser(@NonNull Activity activity, @NonNull String url) {
        if(null == activity || null == url) {
            return;
        }

        Intent intent;
        try {
            if (Uri.parse(url) != null) {
                Logger.d("GamebaseWebView" , String.format("openWebBrowser : %s", url));
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Any exception from parsing or startActivity, such as ActivityNotFoundException
                // when no app can view the URL, is logged and swallowed.
                activity.startActivity(intent);
            } else {
                Logger.d("GamebaseWebView" , String.format("scheme Syntax exception : %s", url));
            }
        } catch (Exception e) {
            Logger.d("GamebaseWebView" , String.format("Exception : %s", e.getMessage()));
        }
    }

    public static void openWebView(
            @NonNull Activity activity,
            @NonNull final String url,
            @NonNull final GamebaseWebViewConfiguration configuration,
            GamebaseCallback closeCallback,
            List<String> schemes,
            GamebaseDataCallback<String> schemeCallback) {
        WebViewLauncher.closeCallback = closeCallback;

        // Schemes are stored before the activity starts, so handleCustomScheme can already match
        // the first page load.
        registerSchemes(schemes, schemeCallback);

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        webProtocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        webProtocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());

        WebPageIntent webPageIntent = new WebPageIntent(activity, GamebaseWebViewActivity.class);
        webPageIntent.setWebProtocols(webProtocolHandler);
        webPageIntent.setUrl(url);

        // A null configuration keeps the intent's defaults, and debug mode is then not passed
        // either.
        if(configuration != null) {
            webPageIntent.setTitleText(configuration.getTitleText());
            webPageIntent.setScreenOrientation(configuration.getScreenOrientation());
            webPageIntent.setNavigationBarColor(configuration.getNavigationBarColor());
            webPageIntent.setNavigationBarHeight(configuration.getNavigationBarHeight());
            webPageIntent.setBackButtonVisible(configuration.isBackButtonVisible());
            webPageIntent.setBackButtonImageResource(configuration.getBackButtonImageResource());
            webPageIntent.setCloseButtonImageResource(configuration.getCloseButtonImageResource());
            webPageIntent.setGamebaseDebugMode(Gamebase.isDebugMode());
        }

        activity.startActivityForResult(webPageIntent, REQUEST_CODE_WEBVIEW);
    }

    public static void handleCustomScheme(WebView webView, String url) {
        Logger.d("GamebaseWebView" , "shouldHandleCustomScheme : " + url);

        // Nothing is reported unless both a callback and a scheme list are set, that is, between
        // openWebView and onClose.
        if (!(schemeCallback == null || allowedSchemes == null)) {
            for(String scheme : allowedSchemes) {
                if(url.toLowerCase().startsWith(scheme.toLowerCase())) {
                    schemeCallback.onCallback(url, null);
                    break;
                }
            }
        }
    }

    private static void registerSchemes(List<String> schemes, GamebaseDataCallback<String> schemeCallback) {
        WebViewLauncher.schemeCallback = schemeCallback;

        if(null != schemes) {
            // A fresh list is built on each call, replacing any schemes kept from an earlier open.
            allowedSchemes = new ArrayList<String>();
            for(String scheme : schemes) {
                try {
                    Uri uri = Uri.parse(scheme);
                    if(null != uri.getScheme()) {
                        if (!allowedSchemes.contains(uri.getScheme() + "://")) {
                            allowedSchemes.add(uri.getScheme() + "://");
                        } else {
                            Logger.d("GamebaseWebView" , String.format("already have scheme : %s", scheme));
                        }
                    } else {
                        Logger.d("GamebaseWebView" , String.format("scheme Syntax exception : %s", scheme));
                    }

                } catch (NullPointerException e) {
                    Logger.d("GamebaseWebView" , String.format("NullPointerException : %s", e.getMessage()));
                } catch (Exception e) {
                    Logger.d("GamebaseWebView" , String.format("Exception : %s", e.getMessage()));
                }
            }

            for(String allowed : allowedSchemes) {
                Logger.d("GamebaseWebView" , String.format("scheme add : %s", allowed));
            }
        }
    }
}
