/*
 * Forwards Google instance ID token refresh events to the shared token refresh helper.
 */
package com.pridalio.android.pushsdk;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmIdListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        TokenRefreshHelper.refreshToken(GcmIdListener.this);
    }
}
