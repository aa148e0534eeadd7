/*
 * Callback contract through which an app receives a user's reply typed into a notification action.
 * Implementations are registered by class with PushSdk.setReplyActionListenerClass.
 * ReplyActionResult carries the intent, the typed text, the notification id, an optional channel
 * and string extras.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public interface ReplyActionListener {
    void onReceive(@NonNull Context context, @NonNull ReplyActionResult result);


    class ReplyActionResult {

        private @NonNull Intent intent;
        private @NonNull CharSequence userInput;
        private int notificationId;
        private @Nullable String notificationChannel;
        private @NonNull Map<String, String> extras;

        public ReplyActionResult(@NonNull Intent intent, @NonNull CharSequence userInput,
                                 int notificationId, @Nullable String notificationChannel,
                                 @NonNull Map<String, String> extras) {
            // Nulls for intent, userInput or extras fail here with a NullPointerException, so
            // their @NonNull getters hold. The channel may be null, and notificationId is not
            // checked.
            if (intent == null) {
                throw new NullPointerException("intent is marked @NonNull but is null");
            }
            if (userInput == null) {
                throw new NullPointerException("userInput is marked @NonNull but is null");
            }
            if (extras == null) {
                throw new NullPointerException("extras is marked @NonNull but is null");
            }

            this.intent = intent;
            this.userInput = userInput;
            this.notificationId = notificationId;
            this.notificationChannel = notificationChannel;
            // The map is kept as passed, so later changes by whoever built it show through
            // getExtras.
            this.extras = extras;
        }

        public @NonNull Map<String, String> getExtras() {
            return extras;
        }

        public @NonNull Intent getIntent() {
            return intent;
        }

        public @Nullable String getNotificationChannel() {
            return notificationChannel;
        }

        public int getNotificationId() {
            return notificationId;
        }

        public @NonNull CharSequence getUserInput() {
            return userInput;
        }
    }
}
