/*
 * Shows and hides a progress dialog, keeping the most recent one in a static field, with both
 * calls posted to the activity's UI thread so they can be made from any thread.
 */
package com.pridalio.android.gamebase.auth.ongame.e;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {
    private static ProgressDialog dialog;
    public static void dismiss(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the field lets a later show start fresh and drops the reference to the
                // activity.
                if (dialog!=null && dialog.isShowing()) dialog.dismiss();
                dialog = null;
            }
        });
    }
    public static void show(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = ProgressDialog.show(activity, "", message);
                dialog.show();
            }
        });
    }
}
