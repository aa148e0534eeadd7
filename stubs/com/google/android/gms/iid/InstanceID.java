// Stand-in for Google Play services' InstanceID (the library can't be had here): hands out one random token per install, kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid.standin", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Never throws; the library's network fetch throws IOException on failure.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
