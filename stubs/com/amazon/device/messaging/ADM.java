// Stand-in for Amazon Device Messaging's ADM (the SDK can't be had here): startRegister gives the install one random registration id and broadcasts it to the app, as the service would.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    private final Context context;
    private final SharedPreferences prefs;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("com.amazon.device.messaging.standin", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        // Always true in this stub, unlike the real ADM, which gives false on devices without ADM.
        return true;
    }

    /** The id given by an earlier startRegister, or null before the first one. */
    public String getRegistrationId() {
        return prefs.getString("registration_id", null);
    }

    /** Sends ADMMessageReceiver.ACTION_REGISTRATION with the id to the app; its receiver hands it to the handler's onRegistered. */
    public void startRegister() {
        String id;
        synchronized (ADM.class) {
            id = getRegistrationId();
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("registration_id", id).commit();
            }
        }
        Intent intent = new Intent(ADMMessageReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ADMMessageReceiver.EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }
}
