/*
 * Shows a modal ban notice with a details button and a close button, looping between the notice
 * and BanDetailPage until the player closes it. Choosing details opens the detail page, and when
 * that page closes the notice is shown again with the same arguments. Only the close button
 * reaches the caller's listener. The host activity must pass its results to onActivityResult so
 * the detail page learns that it has closed.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

public class BanPopup {
    public interface PopupCloseListener {
        public void onClose();
    }

    /**
     * One detail page serves the popup across every loop, so its pending close listener is
     * replaced each time details are opened.
     */
    private final BanDetailPage detailPage = new BanDetailPage();

    public void showBanPopup(@NonNull final Activity activity, @Nullable final BanInfo banInfo,
            @Nullable final PopupCloseListener closeListener) {
        Logger.d("AuthSystemPopup", "showBanPopup()");

        SimpleAlertDialog.show(activity, DisplayLanguage.getLanguageSet().ban_title,
                DisplayLanguage.getLanguageSet().ban_user_message,
                DisplayLanguage.getLanguageSet().common_show_detail_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null ban info becomes an empty BanInfo, so the page still opens with
                        // whatever defaults that class holds.
                        detailPage.show(activity, banInfo != null ? banInfo : new BanInfo(), new BanDetailPage.OnClosedListener() {

                            @Override
                            public void onClosed() {
                                Logger.v("AuthSystemPopup", "Ban detail page closed.");

                                // 밴 팝업창으로 다시 돌아감
                                showBanPopup(activity, banInfo, closeListener);
                            }
                        });
                    }
                }, DisplayLanguage.getLanguageSet().common_close_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.v("AuthSystemPopup", "Ban popup closed.");

                        // A null listener is allowed, and closing then only dismisses the dialog.
                        if (null != closeListener) {
                            closeListener.onClose();
                        }
                    }
                }, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        detailPage.onActivityResult(requestCode, resultCode, data);
    }
}
