/*
 * Delivers the text a user typed into a notification reply field to the app's reply listener. The
 * listener also gets the notification id, the channel and the action's extras flattened to
 * strings. The method returns quietly when the platform is too old, the action has no reply key,
 * no text was entered or no listener can be created.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.ReplyActionListener;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ReplyActionHandler implements NotificationActionHandler {
    @Override
    public final void handle(@NonNull Context context, @NonNull NotificationAction action) {
        // android.app.RemoteInput, used below, exists only from API 20 (KITKAT_WATCH).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }

        final String replyInputId = action.getParameter(ActionParameterKey.REPLY_INPUT_ID);
        if (replyInputId == null) {
            return;
        }

        final Bundle results = RemoteInput.getResultsFromIntent(action);
        // An intent without RemoteInput results carries no user input either.
        final CharSequence userInput = results == null ? null : results.getCharSequence(replyInputId);

        if (userInput == null) {
            PushLogger.logErrorMessage("user input in RemoteInput is null");
            return;
        }

        // A new listener instance is obtained for every reply; the registry may fall back to the
        // class name saved in preferences.
        final ReplyListenerRegistry registry = ReplyListenerRegistry.Holder.INSTANCE;
        final ReplyActionListener listener = registry.getReplyListener(context);
        if (listener != null) {
            Map<String, String> receivedData = new HashMap<>();
            Bundle bundle = action.getExtras();

            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    Object value = bundle.get(key);

                    // Null extras are dropped; every other value becomes its toString form, e.g.
                    // an int 5 becomes "5".
                    if (value != null) {
                        receivedData.put(key, value.toString());
                    }
                }
            }

            final ReplyActionListener.ReplyActionResult result = new ReplyActionListener.ReplyActionResult(action, userInput, action.notificationId, action.channel, receivedData);
            listener.onReceive(context, result);
        }
    }
}
