/*
 * Shows maintenance details after the service-check popup. It either hands the maintenance URL to
 * an outside app or opens the in-app web view with the maintenance data attached. show records the
 * callback and request code, picks the view from the page type code, and starts an activity for
 * result. The matching onActivityResult, forwarded by LaunchingStatusPopup, then fires the
 * callback once and clears it. The web view loads a URL from an app manifest meta-data entry when
 * there is one, and otherwise a page bundled in the assets.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebPageIntent;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.protocol.MaintenanceInfoProtocol;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;

final class MaintenancePage {

    /**
     * Both fields are overwritten on every show, so only the most recently shown page is ever
     * reported.
     */
    private MaintenanceCallback callback;
    private int requestCode;


    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Before the first show, requestCode is 0; a result with code 0 then matches, finds no
        // callback, and only logs.
        if (requestCode == this.requestCode) {
            Logger.d("MaintenancePage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onPopupClosed();
        }
    }

    public void show(@NonNull final Activity activity, @NonNull final String message, @NonNull final LaunchingMaintenanceInfo maintenanceInfo,
                     @Nullable final MaintenanceCallback callback, final int requestCode) {
        Logger.d("MaintenancePage", "show()");
        String url = maintenanceInfo.getUrl();
        Logger.i("MaintenancePage", "url: " + url);

        this.callback = callback;
        this.requestCode = requestCode;

        String detailPageType = maintenanceInfo.getPageTypeCode();
        // The match ignores case, so "url" or "Url_Param" also go to the outside view; any other
        // type uses the web view.
        boolean isUrlTypePage = detailPageType.equalsIgnoreCase("URL")
                || detailPageType.equalsIgnoreCase("URL_PARAM");

        if (isUrlTypePage) {
            showDetailExternalView(activity, url);
        } else {
            MaintenanceUrlResolver maintenanceUrlResolver = new MaintenanceUrlResolver(activity);
            // Example: if the meta-data entry is missing or empty, the bundled
            // gamebase-maintenance.html asset is loaded instead.
            String detailUrl = maintenanceUrlResolver.hasDetailUrl() ? maintenanceUrlResolver.getDetailUrl() : "file:///android_asset/www/maintenance/gamebase-maintenance.html";
            showDetailWebView(activity, message, detailUrl, maintenanceInfo);
        }
    }

    private void onPopupClosed() {
        Logger.d("MaintenancePage", "Closed popup");
        if (callback != null) {
            callback.onClosed();
            // Clearing the callback means a later result or failed launch notifies nobody, so the
            // caller hears at most once per show.
            callback = null;
        }
    }

    private void showDetailExternalView(@NonNull final Activity activity, @NonNull final String url) {
        Logger.d("MaintenancePage", "showDetailExternalView()");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // ACTION_VIEW leaves the choice of app to the system; whatever result comes back, it
            // only marks the page as closed.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No app can view the URL: the page counts as closed, as MarketOpener does.
            onPopupClosed();
        }
    }

    private void showDetailWebView(@NonNull final Activity activity, @NonNull final String message,
                                   @NonNull final String detailUrl,
                                   @NonNull final LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d("MaintenancePage", "showDetailWebView()");

        // MAINTENANCE_INFO protocol
        MaintenanceInfoProtocol maintenanceInfoProtocol = new MaintenanceInfoProtocol(message,
                maintenanceInfo.getMessage(), maintenanceInfo.getBeginDate(),
                maintenanceInfo.getEndDate(), maintenanceInfo.getTimezone(),
                maintenanceInfo.getLocalBeginDate(), maintenanceInfo.getLocalEndDate(),
                maintenanceInfo.getPageTypeCode());

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        // Registers the maintenance fields on the handler under scheme "gamebase" and name
        // "getMaintenanceInfo"; the handler is then attached to the web page intent.
        webProtocolHandler.setProtocol("gamebase", "getMaintenanceInfo", maintenanceInfoProtocol);

        WebPageIntent intent = new WebPageIntent(activity, WebViewActivity.class);
        intent.setWebProtocols(webProtocolHandler);
        intent.setUrl(detailUrl);
        // The maintenance message goes in as the HTML string alongside the URL, and the page type
        // code is passed on with it.
        intent.setHtmlString(maintenanceInfo.getMessage());
        intent.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        intent.setBackButtonVisible(false);
        intent.setTitleText(DisplayLanguage.getLanguageSet().launching_maintenance_title);

        intent.setGamebaseDebugMode(Gamebase.isDebugMode());
        // This uses the same request code as the outside view, so either path ends in
        // onActivityResult and onPopupClosed.
        activity.startActivityForResult(intent, requestCode);
    }

    public interface MaintenanceCallback {
        void onClosed();
    }

    /**
     * Reads the optional detail URL from the app manifest meta-data once, at construction.
     */
    private class MaintenanceUrlResolver {

        private String detailUrl;

        public MaintenanceUrlResolver(@NonNull Context context) {
            PackageManager packageManager;
            Bundle bundle;
            try {
                packageManager = context.getPackageManager();
                // A missing package manager or meta-data bundle leaves detailUrl null, as does the
                // lookup failure caught below, so hasDetailUrl reports false.
                if (packageManager == null)
                    return;
                bundle = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (bundle == null)
                    return;
                detailUrl = bundle.getString("com.gamebase.maintenance.detail.url");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasDetailUrl() {
            // An empty value counts as absent, so an empty meta-data entry also falls back to the
            // bundled page.
            return !TextUtils.isEmpty(detailUrl);
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
