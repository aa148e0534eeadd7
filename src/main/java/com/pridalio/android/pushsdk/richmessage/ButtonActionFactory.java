/*
 * Turns a list of button descriptions into notification actions, one per button. Each action fires
 * a broadcast carrying the notification's data plus the button type, notification id, channel and
 * any button-specific parameter. Reply buttons get a RemoteInput text field and are added only on
 * Android N and later. On older versions they are left out, so the returned list can be shorter
 * than the button list.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ButtonActionFactory {
    private List<ButtonInfo> buttons;

    public ButtonActionFactory(@NonNull List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    public final List<NotificationCompat.Action> createActions(@NonNull Context context, int id, String channel, Map<String, String> data) {
        final List<NotificationCompat.Action> actions = new ArrayList<>();

        for (ButtonInfo buttonInfo : buttons) {
            // A fresh builder for each button, so parameters set for one button do not carry over
            // to the next.
            NotificationAction.NotificationActionBuilder actionBuilder = NotificationAction.builderFromMap(context, data);
            ButtonInfo.ButtonType buttonType = buttonInfo.getButtonType();

            actionBuilder.buttonType = buttonType;
            actionBuilder.notificationId = id;
            actionBuilder.channel = channel;
            if (buttonType == ButtonInfo.ButtonType.REPLY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A random key for each reply button names the RemoteInput result. It is
                    // stored as a parameter so the receiving handler can read the typed text back
                    // under the same key.
                    final String randomReplyInputId = UUID.randomUUID().toString();
                    actionBuilder.putParameter(ActionParameterKey.REPLY_INPUT_ID, randomReplyInputId);

                    final RemoteInput remoteInput = new RemoteInput.Builder(randomReplyInputId)
                            .setLabel(buttonInfo.getReplyHint())
                            .build();
                    final PendingIntent replyAction = PendingIntent.getBroadcast(context, 0, actionBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT);
                    final NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, buttonInfo.getName(), replyAction)
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true)
                            .build();

                    actions.add(action);
                }
            } else {
                // Only OPEN_URL adds a parameter, the link; other button types are identified by
                // the button type alone.
                switch (buttonType) {
                    case OPEN_URL:
                        actionBuilder.putParameter(ActionParameterKey.URL, buttonInfo.getLink());
                        break;
                    default:
                        break;
                }

                // The built action itself is the broadcast intent, so every parameter set above
                // reaches the handler.
                final PendingIntent defaultAction = PendingIntent.getBroadcast(context, 0, actionBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT);
                final NotificationCompat.Action action = new NotificationCompat.Action(0, buttonInfo.getName(), defaultAction);

                actions.add(action);
            }
        }

        return actions;
    }
}
