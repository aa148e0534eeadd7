// Stand-in for Google Play services' InstanceIDListenerService (the library can't be had here).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    /** The library hands the token-refresh event that Android delivers to this service to onTokenRefresh. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.android.gms.iid.InstanceID".equals(intent.getAction())) onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
