/*
 * Shows a non-cancelable alert whose title, message, button text and stamp arrive as Intent
 * extras. When the activity is destroyed, it reports the stamp through the static callback that
 * KickoutEventHandler exposes. The button finishes the activity, which leads to onDestroy and so
 * to that report.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * The type Kickout alert activity.
 */
public class KickoutAlertActivity extends Activity {
    private AlertDialog alertDialog;
    private String stamp;

    private void resolveKickout() {
        if (KickoutEventHandler.getCallback() != null) {
            KickoutEventHandler.getCallback().onResult(stamp);
        }
    }

    /**
     * Left empty so the back key cannot dismiss the alert; the dialog is also non-cancelable, so
     * the button is how the user leaves.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String alertTitle = intent.getStringExtra("alertTitle");
        String alertMessage = intent.getStringExtra("alertMessage");
        String alertButtonText = intent.getStringExtra("alertButtonText");
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alertTitle)
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(alertButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }
                );

        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        Logger.d("KickoutAlertActivity", "Kickout Alert Activity is destroyed.");
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Resolving in onDestroy rather than in the click handler means the stamp is reported
        // however the activity ends.
        resolveKickout();
        super.onDestroy();
    }
}
