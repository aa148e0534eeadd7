package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class SimpleToast {
    /**
     * A Toast must be made on the main thread; calls from other threads are posted there, as
     * SimpleAlertDialog does.
     */
    public static void showToast(@NonNull final Context context, final String message, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };

        // This compares loopers, not threads. A background thread without a looper has null here,
        // so it posts too.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(r);
        } else {
            // On the main thread the toast is shown at once, in call order.
            r.run();
        }
    }
}
