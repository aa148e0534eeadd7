/*
 * Shows an AlertDialog containing an EditText for text input. The callback form creates the
 * EditText and wraps the caller's InputCallback in a positive-button listener. It then hands
 * everything to the view form, which builds the dialog and shows it on the context's main thread.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.EditText;

public class SimpleInputTextDialog {
    private static final String TAG = "SimpleInputTextDialog";

    /**
     * The given view becomes the dialog's content below the message. The caller keeps the
     * reference and reads the entered text from it in its listeners.
     */
    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message,
            @NonNull final EditText view,
            @Nullable final String positiveButtonText,
            @Nullable final OnClickListener positiveListener,
            @Nullable final String negativeButtonText,
            @Nullable final OnClickListener negativeListener,
            @Nullable final OnCancelListener cancelListener,
            boolean cancelable) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setView(view)
                            .setPositiveButton(positiveButtonText, positiveListener)
                            .setNegativeButton(negativeButtonText, negativeListener)
                            .setOnCancelListener(cancelListener)
                            .setCancelable(cancelable)
                            .create()
                            .show();
            }
        };

        // From other threads the work is posted to the main looper, so the dialog may appear after
        // this returns. On the main thread it is shown at once.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    /**
     * Receives the same EditText that is placed in the dialog, so the entered text can be read
     * from it when the positive button is pressed.
     */
    public interface InputCallback {
        void onInput(DialogInterface dialog, EditText editText);
    }

    /**
     * Always cancelable and has no cancel listener. With a null callback, the positive button only
     * closes the dialog.
     */
    public static void show(@NonNull final Context context, @NonNull final String title,
            @NonNull final String message,
            @Nullable final String positiveButtonText,
            @Nullable final InputCallback callback,
            @Nullable final String negativeButtonText,
            @Nullable final OnClickListener negativeListener) {
        // Created here and captured by the listener below, so the callback gets the exact view
        // shown in the dialog.
        final EditText editText = new EditText(context);

        show(context,
             title,
             message,
             editText,
             positiveButtonText,
             new OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     // The null check lets callers omit the callback without the click failing.
                     if (callback != null) {
                         callback.onInput(dialog, editText);
                     }
                 }
             },
             negativeButtonText,
             negativeListener,
             null,
             true);
    }
}
