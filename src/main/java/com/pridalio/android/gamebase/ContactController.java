/*
 * Opens a customer-support web view at the CS URL taken from launching info. initialize reads
 * whatever launching info LaunchingManager already holds, and onLaunchingInfo replaces it whenever
 * newer info arrives. show rejects a missing URL, then opens the page through WebViewLauncher with
 * the configured UI settings, scheme list and scheme callback. isShowing is raised while a view is
 * open and cleared when it closes. An activity-destroyed error on close is passed to the caller as
 * success.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class ContactController extends GamebaseModule {
    public static final String TAG = "GamebaseContact";
    public static final String ERROR_DOMAIN = "com.pridalio.android.gamebase.GamebaseContact";
    private static final GamebaseWebViewConfiguration DEFAULT_WEB_VIEW_CONFIGURATION =
            new GamebaseWebViewConfiguration.Builder().build();

    @Nullable
    private LaunchingInfo launchingInfo;
    @Nullable
    private String csUrl;

    /**
     * Only drives the warning in show; it is cleared on every close.
     */
    final AtomicBoolean isShowing = new AtomicBoolean(false);
    @NonNull
    List<String> schemeList = new ArrayList<>();
    @NonNull
    GamebaseDataCallback<String> schemeCallback = new GamebaseDataCallback<String>() {
        @Override
        public void onCallback(String data, GamebaseException exception) {
            // Nothing to do with the received data.
        }
    };

    /**
     * WebView 에 적용할 UI 설정값들을 담고 있는 객체
     */
    @NonNull
    GamebaseWebViewConfiguration webViewConfiguration = DEFAULT_WEB_VIEW_CONFIGURATION;

    void show(@NonNull Activity activity, final @NonNull GamebaseCallback callback) {
        // Both null and "" fail with WEBVIEW_INVALID_URL, and no web view is opened.
        if (csUrl == null || csUrl.isEmpty()) {
            callback.onCallback(
                GamebaseError.newError(ERROR_DOMAIN, GamebaseError.WEBVIEW_INVALID_URL)
            );
            return;
        }

        // Warns when a web view is already shown; a new one is opened anyway
        if (isShowing.getAndSet(true)) {
            Logger.e(TAG, "Gamebase Contact WebView is already shown. Try to make and show it again. It can be multiple web views shown.");
        }

        WebViewLauncher.openWebView(activity, csUrl, webViewConfiguration, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException e) {
                // Release lock
                isShowing.set(false);

                // Activity-destroyed errors are not logged; every other error is logged and then
                // passed on.
                if (e != null && e.getCode() != GamebaseError.ANDROID_ACTIVITY_DESTROYED) {
                    Logger.w(TAG, e.toString());
                }

                // Code 31 is reported to the caller as success
                if (e != null && e.getCode() == GamebaseError.ANDROID_ACTIVITY_DESTROYED) {
                    callback.onCallback(null);
                } else {
                    callback.onCallback(e);
                }
            }
        }, schemeList, schemeCallback);
    }

    /**
     * Takes the CS URL from the launching info already fetched, so show works at once after
     * initialize.
     */
    void initialize() {
        LaunchingInfo currentInfo = LaunchingManager.getInstance().getLaunchingInfo();
        if (currentInfo != null) {
            onLaunchingInfo(currentInfo);
        }
    }

    @Override
    public void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        // Overwritten on each update; info without a CS URL makes the next show fail.
        this.launchingInfo = launchingInfo;
        this.csUrl = launchingInfo.getCsUrl();
    }
}
