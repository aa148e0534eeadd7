/*
 * Shows a launching notice dialog and, when the notice has a URL, a detail button that opens it in
 * the in-app web view. showNotice keeps the activity, notice and callback in fields. When the web
 * view returns with request code 38294 through the forwarded onActivityResult, the same notice is
 * shown again. Only the close button, or a result that finds no stored notice, ends the flow:
 * onDismissed then clears the state and fires NoticeCallback once.
 */
package com.pridalio.android.gamebase.launching.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebPageIntent;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

public final class NoticePopup {

    /**
     * This is the state of the notice on screen; showNotice sets it and onDismissed clears it.
     */
    private Activity activity;
    private LaunchingNoticeInfo noticeInfo;
    private NoticeCallback callback;


    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 38294) {
            Logger.d("NoticePopup", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            // Missing state means onDismissed already ran or showNotice was never called, so the
            // flow closes instead of re-showing.
            if (activity != null && noticeInfo != null) {
                showNotice(activity, noticeInfo, callback);
            } else {
                Logger.w("NoticePopup", "mActivity == null || mNoticeInfo == null");
                onDismissed();
            }
        }
    }

    /**
     * Each call replaces the stored state, so showing a second notice before the first closes
     * means the first callback is never called.
     */
    public void showNotice(@NonNull final Activity activity, @NonNull final LaunchingNoticeInfo noticeInfo, @Nullable final NoticeCallback callback) {
        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.callback = callback;

        final String closeButtonText = DisplayLanguage.getLanguageSet().common_ok_button;
        DialogInterface.OnClickListener closeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onDismissed();
            }
        };

        final String noticeDetailUrl = noticeInfo.getUrl();
        // An empty or null URL gives a single close button; otherwise the dialog offers both
        // detail and close.
        if (!TextUtils.isEmpty(noticeDetailUrl)) {
            final String detailButtonText = DisplayLanguage.getLanguageSet().common_show_detail_button;
            DialogInterface.OnClickListener detailButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    WebPageIntent intent = new WebPageIntent(activity, WebViewActivity.class);
                    intent.setUrl(noticeDetailUrl);
                    intent.setBackButtonVisible(false);

                    intent.setGamebaseDebugMode(Gamebase.isDebugMode());
                    // Returning from the web view goes to onActivityResult, which shows this
                    // notice again rather than closing it.
                    activity.startActivityForResult(intent, 38294);
                }
            };

            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    detailButtonText, detailButtonListener,
                    DisplayLanguage.getLanguageSet().common_close_button, closeButtonListener, false);
        } else {
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    DisplayLanguage.getLanguageSet().common_close_button, closeButtonListener, false);
        }
    }

    private void onDismissed() {
        Logger.d("NoticePopup", "onClosed");
        // Once the notice is cleared, a later 38294 result closes the flow instead of re-showing
        // it, and nulling the callback keeps it to one call.
        activity = null;
        noticeInfo = null;
        if (callback != null) {
            callback.onClosed();
            callback = null;
        }
    }

    public interface NoticeCallback {
        void onClosed();
    }
}
