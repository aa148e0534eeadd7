/*
 * Shows a player's ban details in a web view screen and reports back once that screen closes. show
 * stores the close listener and picks the page URL: an app meta-data entry when one is present,
 * otherwise a page bundled in the app's assets. It then hands off to showDetailWebView, which
 * packs localized labels and the ban fields into a protocol object the page can request, and
 * starts WebViewActivity for a result. The host must forward onActivityResult here, and only the
 * matching request code fires the stored listener.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebPageIntent;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.protocol.BanInfoProtocol;

import java.text.DateFormat;
import java.util.Locale;

final class BanDetailPage {
    public interface OnClosedListener {
        public void onClosed();
    }

    /**
     * Set by show and cleared after it fires once, so a second result for the same request code
     * notifies nobody.
     */
    private OnClosedListener closedListener;

    private void onClosed() {
        Logger.d("BanDetailPage", "onClosed");
        if (null != closedListener) {
            closedListener.onClosed();
            closedListener = null;
        }
    }

    /**
     * Reads the detail-page URL from the application's manifest meta-data once, at construction.
     */
    private class DetailUrlReader {
        private String detailUrl;

        public boolean hasDetailUrl() {
            return !TextUtils.isEmpty(detailUrl);
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        /**
         * If the package lookup fails or there is no meta-data bundle, detailUrl stays null and
         * hasDetailUrl reports false, so the caller keeps its default URL. An empty string is
         * treated the same way.
         */
        public DetailUrlReader(@NonNull Context context) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                if (null != packageManager) {
                    final ApplicationInfo applicationInfo = packageManager
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    final Bundle metaData = applicationInfo.metaData;
                    if (null != metaData) {
                        detailUrl = metaData.getString("com.gamebase.ban.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void showDetailWebView(@NonNull final Activity activity, @NonNull final String detailUrl,
            @NonNull BanInfo banInfo) {
        Logger.d("BanDetailPage", "showDetailWebView(" + detailUrl + ")");

        // Types other than TEMPORARY and PERMANENT, and a missing one, leave the date empty.
        String banDate = "";
        // Type matching ignores case, so "temporary" also takes this branch. Both dates are
        // formatted as medium-style dates in the device's default locale and joined with " ~ ".
        if ("TEMPORARY".equalsIgnoreCase(banInfo.banType)) {
            final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            final String beginDate = dateFormat.format(banInfo.beginDate);
            final String endDate = dateFormat.format(banInfo.endDate);
            banDate = String.format("%s ~ %s", beginDate, endDate);
        } else if ("PERMANENT".equalsIgnoreCase(banInfo.banType)) {
            banDate = DisplayLanguage.getLanguageSet().ban_permanent_label;
        }

        // The arguments pair each localized label with its value: user ID, reason message, the
        // date text built above, then the support guide with its contact URL and info.
        BanInfoProtocol banInfoProtocol = new BanInfoProtocol(
                DisplayLanguage.getLanguageSet().ban_detailpage_title,
                DisplayLanguage.getLanguageSet().ban_description_label,
                DisplayLanguage.getLanguageSet().ban_user_id_label,
                banInfo.userId,
                DisplayLanguage.getLanguageSet().ban_reason_label,
                banInfo.message,
                DisplayLanguage.getLanguageSet().ban_date_label,
                banDate,
                DisplayLanguage.getLanguageSet().ban_detailpage_cs_guide_message,
                DisplayLanguage.getLanguageSet().ban_cs_label,
                banInfo.csUrl,
                banInfo.csInfo

        );

        final WebProtocolHandler protocolHandler = new WebProtocolHandler();
        // The page fetches this object through the "gamebase" scheme's "getBanInfo" call rather
        // than receiving the data in the URL.
        protocolHandler.setProtocol("gamebase", "getBanInfo", banInfoProtocol);

        final WebPageIntent webPageIntent = new WebPageIntent(activity, WebViewActivity.class);
        webPageIntent.setWebProtocols(protocolHandler);
        webPageIntent.setUrl(detailUrl);
        // With the back button hidden, the screen closes through the page itself or the system,
        // and either way the close arrives here as an activity result.
        webPageIntent.setBackButtonVisible(false);
        webPageIntent.setTitleText(DisplayLanguage.getLanguageSet().ban_title);
        webPageIntent.setGamebaseDebugMode(Gamebase.isDebugMode());

        // This request code is the one onActivityResult checks, so the two must change together.
        activity.startActivityForResult(webPageIntent, 38293);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host can forward every result here.
        if (requestCode == 38293) {
            Logger.d("BanDetailPage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode
                    + ", data: " + data + ")");
            onClosed();
        }
    }

    public void show(@NonNull final Activity activity, @NonNull final BanInfo banInfo,
            @Nullable final OnClosedListener closedListener) {
        Logger.d("BanDetailPage", "show()");

        // Replaces any listener still pending from an earlier show call without notifying it.
        this.closedListener = closedListener;

        final DetailUrlReader detailUrlReader = new DetailUrlReader(activity);
        String detailUrl = "file:///android_asset/www/ban/gamebase-banInfo.html";
        if (detailUrlReader.hasDetailUrl()) {
            detailUrl = detailUrlReader.getDetailUrl();
        }

        showDetailWebView(activity, detailUrl, banInfo);
    }
}
