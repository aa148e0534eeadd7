/*
 * Shows a basic AlertDialog with a title, a message and optional positive and negative buttons.
 * Every overload leads to the nine-argument show, which builds the dialog and shows it on the
 * context's main thread. The shorter forms fill in nulls, and the forms without button text take
 * the positive label from DisplayLanguage's current LanguageSet.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SimpleAlertDialog {
    private static final String TAG = "SimpleAlertDialog";
    private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

    /**
     * Cancelable by default. The call goes through the boolean overload, which reaches the
     * listener overload and therefore uses the localized positive label.
     */
    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message) {
        show(context, title, message, true);
    }

    /**
     * Reads DisplayLanguage.getLanguageSet(), so DisplayLanguage.initialize must have run first.
     * If no language could be set, the button label is "-".
     */
    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message,
            @Nullable final OnClickListener listener,
            boolean cancelable) {
        show(context, title, message, DisplayLanguage.getLanguageSet().common_positive_button,
                listener, null, null, null,
                cancelable);
    }

    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message,
            @Nullable final String positiveButtonText,
            @Nullable final OnClickListener positiveListener,
            @Nullable final String negativeButtonText,
            @Nullable final OnClickListener negativeListener,
            @Nullable final OnCancelListener cancelListener,
            boolean cancelable) {

        // Building and showing are wrapped in a Runnable so the same steps can run immediately or
        // later on the main thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonText, positiveListener)
                        .setNegativeButton(negativeButtonText, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(cancelable)
                        .create()
                        .show();
            }
        };

        // Compares loopers. A call from any other thread is posted to the main looper and returns
        // before the dialog appears, while a call on the main thread shows the dialog before
        // returning.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message,
            @Nullable final String positiveButtonText,
            @Nullable final OnClickListener positiveListener,
            @Nullable final String negativeButtonText,
            @Nullable final OnClickListener negativeListener,
            boolean cancelable) {
        show(context,
            title,
            message,
            positiveButtonText,
            positiveListener,
            negativeButtonText,
            negativeListener,
            null,
            cancelable);
    }


    /**
     * Single-button form: it passes no negative button and no cancel listener.
     */
    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message,
            @Nullable final String buttonText,
            @Nullable final OnClickListener listener,
            boolean cancelable) {
        show(context,
            title,
            message,
            buttonText,
            listener,
            null, // negativeButtonText
            null, // negativeListener,
            null, // cancelListener
            cancelable);
    }

    /**
     * The null here is the listener argument, which selects the overload that supplies the
     * localized positive label.
     */
    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message,
            boolean cancelable) {
        show(context,
            title,
            message,
            null,
            cancelable);
    }
}
