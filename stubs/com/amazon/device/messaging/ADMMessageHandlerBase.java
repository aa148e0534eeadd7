// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (the SDK can't be had here): an IntentService that turns the receiver's intents into the callbacks below.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ADMMessageReceiver.ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra(ADMMessageReceiver.EXTRA_ERROR);
            String unregistered = intent.getStringExtra(ADMMessageReceiver.EXTRA_UNREGISTERED);
            if (error != null) {
                onRegistrationError(error);
            } else if (unregistered != null) {
                onUnregistered(unregistered);
            } else {
                onRegistered(intent.getStringExtra(ADMMessageReceiver.EXTRA_REGISTRATION_ID));
            }
        } else if (ADMMessageReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
