/*
 * Forwards Firebase token refresh events to the shared token refresh helper.
 */
package com.pridalio.android.pushsdk;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmIdListener extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        TokenRefreshHelper.refreshToken(this);
    }
}
