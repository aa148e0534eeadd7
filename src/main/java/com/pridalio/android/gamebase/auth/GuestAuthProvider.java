/*
 * Guest sign-in that needs no UI or server call. initialize keeps the guest token from the
 * configuration, and authorize wraps it in a "guest" credential and reports success at once.
 * logout and withdraw just drop that credential. Access token, user id and profile are always
 * null.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class GuestAuthProvider implements AuthProvider {

    private String guestToken;
    private AuthCredential authInfo;

    @Override
    public void initialize(Context context, AuthProviderConfiguration configuration) {
        // AuthProviderManager builds the configuration with a guestAccessToken sdk parameter of
        // "GAMEBASE" plus the guest UUID.
        guestToken = configuration.getGuestAccessToken();

        // A null token fails the check and initialize exits with an exception, so the manager does
        // not register the guest provider.
        ArgumentChecker.checkNotNull(guestToken, "mGuestIdPAccessToken");
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public void authorize(Activity activity, @NonNull AuthProviderConfiguration configuration, @Nullable AuthCallback callback) {
        // The callback runs synchronously on the caller's thread with a null profile; the activity
        // and configuration are not used.
        authInfo = new AuthCredential("guest", guestToken, null);
        if (callback != null) {
            callback.onSuccess(authInfo, null);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        //nop			
    }

    @Override
    public void logout(@NonNull Activity activity, @Nullable LogoutCallback callback) {
        authInfo = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(@NonNull Activity activity, @Nullable WithdrawCallback callback) {
        authInfo = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getProviderName() {
        return "guest";
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }
}
