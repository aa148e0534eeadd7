/*
 * Opens a store URL, or any URL, with ACTION_VIEW for result and tells one pending MarketCallback
 * when that activity returns or could not be started. openMarket records the callback and request
 * code. onActivityResult, forwarded by LaunchingStatusPopup, matches the code and fires the
 * callback once. A failed launch still ends in the callback, and when no app can handle the URL a
 * toast is shown first.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

final class MarketOpener {

    private MarketCallback closeListener;
    private String marketAppMissingMessage;
    private int requestCode;


    /**
     * The missing-market text is read once, when the opener is built; a null language set or a
     * null entry falls back to the fixed English text.
     */
    public MarketOpener() {
        DisplayLanguage.LanguageSet languageSet = DisplayLanguage.getLanguageSet();
        if (languageSet == null || languageSet.android_launching_market_app_not_exist_message == null) {
            marketAppMissingMessage = "Market App is not installed. Please check it";
        } else {
            marketAppMissingMessage = languageSet.android_launching_market_app_not_exist_message;
        }
    }

    private void onMarketClosed() {
        Logger.d("MarketOpener", "Closed");
        // The listener is cleared after it fires, so each openMarket reports at most once.
        if (closeListener != null) {
            closeListener.onClosed();
            closeListener = null;
        }
    }

    public void onActivityResult(final int requestCode, final int result, final Intent data) {
        // Before any openMarket, requestCode is 0; a result with code 0 then matches but finds no
        // listener.
        if (requestCode == this.requestCode) {
            Logger.d("MarketOpener", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + result + ", data: " + data + ")");
            onMarketClosed();
        }
    }

    public void showMarketMissingToast(@NonNull final Activity activity) {
        Gamebase.Util.showToast(activity.getApplicationContext(), marketAppMissingMessage, Toast.LENGTH_LONG);
    }

    void openMarket(@NonNull final Activity activity, @NonNull final String marketUrl, @Nullable final MarketCallback callback, final int requestCode) {
        Logger.d("MarketOpener", "openMarket(" + marketUrl + ")");

        // This overwrites any pending listener, so an earlier open that never returned is no
        // longer reported.
        closeListener = callback;
        this.requestCode = requestCode;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));

            activity.startActivityForResult(intent, requestCode);
            // On success the method returns here and leaves the listener to onActivityResult. Both
            // catch paths fall through to onMarketClosed, so a failed launch still notifies the
            // caller.
            return;
        } catch (ActivityNotFoundException e) {
            Logger.w("MarketOpener", "openMarket(" + marketUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            Logger.w("MarketOpener", "This device may do not have the market application.");
            showMarketMissingToast(activity);
        } catch (Exception e) {
            Logger.w("MarketOpener", "openMarket(" + marketUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
        }

        onMarketClosed();
    }

    public interface MarketCallback {
        void onClosed();
    }
}
