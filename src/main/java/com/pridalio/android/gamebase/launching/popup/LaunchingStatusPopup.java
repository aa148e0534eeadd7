/*
 * Turns a launching status code into the matching user-facing step and reports back through
 * PopupCallback.onComplete once that step is finished. The step can be an immediate completion, a
 * toast, or one of several alert dialogs. showStatusPopup dispatches on the code, and the other
 * public methods each build one dialog and can also be called directly. MarketOpener and
 * MaintenancePage start outside activities for result, so the host must forward its
 * onActivityResult here, or the market and maintenance flows never complete. The caller's callback
 * may be null, and every path checks it before calling.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Launching Status Popup 모음
 */
public final class LaunchingStatusPopup {

    /**
     * Each helper holds a single pending callback and request code, so starting a new market or
     * maintenance flow replaces any one still pending.
     */
    private final MarketOpener marketOpener = new MarketOpener();
    private final MaintenancePage maintenancePage = new MaintenancePage();


    /**
     * Passes every result to both helpers; each acts only on the request code it last started with
     * and ignores the rest.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        marketOpener.onActivityResult(requestCode, resultCode, data);
        maintenancePage.onActivityResult(requestCode, resultCode, data);
    }

    public void showStatusPopup(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo,
                                @Nullable final PopupCallback callback) {

        String title;
        String message;
        String buttonText;
        PopupCallback onClosedListener;

        // Only code 500 and unknown codes break out to the shared alert after the switch; every
        // other case shows its own popup or completes, then returns.
        LaunchingStatus launchingStatus = launchingInfo.getStatus();
        switch (launchingStatus.getCode()) {
            case 500:
                title = DisplayLanguage.getLanguageSet().common_error_label;
                message = launchingStatus.getMessage();
                buttonText = DisplayLanguage.getLanguageSet().common_ok_button;
                // The wrapper lets showAlertPopup take a listener even when the caller's callback
                // is null.
                onClosedListener = new PopupCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                };
                break;
            // These codes need no UI, so the callback fires synchronously, before showStatusPopup
            // returns.
            case 200:
            case 203:
            case 204:
                if (callback != null) {
                    callback.onComplete();
                }
                return;
            case 301:
                showBlockedUserPopup(activity, launchingStatus.getMessage(), callback);
                return;
            case 300:
                showUpdateRequiredPopup(activity, launchingStatus.getMessage(), launchingInfo.getMarketUrl(), callback);
                return;
            case 201:
                showUpdateRecommendedPopup(activity, launchingStatus.getMessage(), launchingInfo.getMarketUrl(), callback);
                return;
            // The toast does not block, so the callback fires right away while the toast is still
            // on screen.
            case 202:
                SimpleToast.showToast(activity, launchingStatus.getMessage(), Toast.LENGTH_LONG);
                if (callback != null) {
                    callback.onComplete();
                }
                return;
            // Both codes share the same maintenance flow and differ only in the message passed
            // along.
            case 303:
            case 304:
                showServiceCheckPopup(activity, launchingStatus.getMessage(), launchingInfo.getMaintenanceInfo(), callback);
                return;
            case 302:
                showServiceClosedPopup(activity, launchingStatus.getMessage(), callback);
                return;
            default:
                title = DisplayLanguage.getLanguageSet().common_error_label;
                // Example: a status code of 999 gives the message "Unknown status code (999)"
                // under the common error title.
                message = "Unknown status code (" + launchingStatus.getCode() + ")";
                buttonText = DisplayLanguage.getLanguageSet().common_ok_button;
                onClosedListener = new PopupCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                };
                break;
        }

        showAlertPopup(activity, title, message, buttonText, onClosedListener);
    }

    /**
     * A plain alert with a close button; pressing it only runs the caller's callback.
     */
    public void showBlockedUserPopup(@NonNull final Activity activity, @NonNull final String message,
                                     @Nullable final PopupCallback callback) {
        Logger.d("LaunchingStatusPopup", "showBlockedUserPopup(" + message + ")");
        showAlertPopup(activity,
                DisplayLanguage.getLanguageSet().launching_blocked_user_title, message, DisplayLanguage.getLanguageSet().common_close_button, callback);
    }

    /**
     * The dialog has a single detail button that opens the maintenance page. The caller's callback
     * runs only after that page reports closed, either through a forwarded activity result or, for
     * the outside view, through a failed launch.
     */
    public void showServiceCheckPopup(@NonNull final Activity activity, @NonNull final String message,
                                      @NonNull final LaunchingMaintenanceInfo maintenanceInfo,
                                      @Nullable final PopupCallback callback) {
        Logger.d("LaunchingStatusPopup", "showServiceCheckPopup(" + message + ")");


        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().launching_maintenance_title, message, DisplayLanguage.getLanguageSet().common_show_detail_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // MaintenancePage later matches request code 38292 in onActivityResult to
                        // know its page was closed.
                        maintenancePage.show(activity, message, maintenanceInfo,
                                new MaintenancePage.MaintenanceCallback() {
                                    @Override
                                    public void onClosed() {
                                        Logger.v("LaunchingStatusPopup", "Maintenance popup closed.");
                                        if (callback != null) {
                                            callback.onComplete();
                                        }
                                    }
                                }, 38292);
                    }
                }, false);
    }

    /**
     * Offers two buttons. "Update now" opens the market, and once the market closes the same popup
     * is shown again, so the choice keeps coming back. Only "later" completes the caller's
     * callback.
     */
    public void showUpdateRecommendedPopup(@NonNull final Activity activity, @NonNull final String message,
                                           @NonNull final String marketUrl, @Nullable final PopupCallback callback) {
        Logger.d("LaunchingStatusPopup", "showUpdateRecommendedPopup(" + message + ")");
        final MarketOpener.MarketCallback marketCallback = new MarketOpener.MarketCallback() {
            @Override
            public void onClosed() {
                // Handler.post defers the re-show to a later message on the current thread's
                // looper, so the new dialog is built after the close notification has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateRecommendedPopup(activity, message, marketUrl, callback);
                    }
                });
            }
        };

        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().launching_update_recommended_title, message, DisplayLanguage.getLanguageSet().launching_update_now_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("LaunchingStatusPopup", "Clicked update now button.");
                // Request code 38291 is also used by showUpdateRequiredPopup; both go through the
                // one MarketOpener, which keeps only the latest.
                marketOpener.openMarket(activity, marketUrl, marketCallback, 38291);
            }
        }, DisplayLanguage.getLanguageSet().launching_update_later_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("LaunchingStatusPopup", "Clicked update later button.");
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, false);
    }

    /**
     * The close button ends the app's task stack before the caller is told.
     */
    public void showServiceClosedPopup(@NonNull final Activity activity, @NonNull final String message,
                                       @Nullable final PopupCallback callback) {
        Logger.d("LaunchingStatusPopup", "showServiceClosedPopup(" + message + ")");
        showAlertPopup(activity, DisplayLanguage.getLanguageSet().launching_service_closed_title, message, DisplayLanguage.getLanguageSet().common_close_button, new PopupCallback() {
            @Override
            public void onComplete() {
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity; the caller's callback still runs afterwards.
                ActivityCompat.finishAffinity(activity);

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * The only button opens the market, and onComplete runs only when the market closes or fails
     * to open. Unlike the recommended popup, there is no skip button and this popup is not shown
     * again.
     */
    public void showUpdateRequiredPopup(@NonNull final Activity activity, @NonNull final String message,
                                        @NonNull final String marketUrl, @Nullable final PopupCallback callback) {
        Logger.d("LaunchingStatusPopup", "showUpdateRequiredPopup(" + message + ")");
        PopupCallback onClosedListener = new PopupCallback() {
            @Override
            public void onComplete() {
                marketOpener.openMarket(activity, marketUrl, new MarketOpener.MarketCallback() {
                    @Override
                    public void onClosed() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }, 38291);
            }
        };

        showAlertPopup(activity, DisplayLanguage.getLanguageSet().launching_update_required_title, message, DisplayLanguage.getLanguageSet().launching_update_now_label, onClosedListener);
    }


    /**
     * Single-button wrapper used by the status and error alerts. A null callback is allowed, and
     * then pressing the button calls nothing.
     */
    private void showAlertPopup(@NonNull Activity activity, @NonNull final String title, @NonNull final String message,
                                @Nullable final String buttonText, @Nullable final PopupCallback callback) {
        SimpleAlertDialog.show(activity, title, message, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, false);
    }

    /**
     * Signals that the popup step for a status has ended; it carries no result, so a caller can't
     * tell which button or path ended it.
     */
    public interface PopupCallback {
        void onComplete();
    }
}
