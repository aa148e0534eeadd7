// Stand-in for Google Play services' GoogleSignInApi (the library can't be had here): the sign-in screen's result carries GoogleSignInAccount.testAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String SIGN_IN_ACTION = "com.google.android.gms.standin.SIGN_IN";

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    /** The sign-in screen: start it for result and hand its result data to getSignInResultFromIntent. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    /**
     * Changes nothing, so the next sign-in still returns the test account; Play services clears
     * the signed-in account.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(SUCCESS, "signed out"));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(SUCCESS, "access revoked"));
    }

    /** No data means the screen was closed (cancelled); otherwise the test account, or a failure when none is configured. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        GoogleSignInAccount account = GoogleSignInAccount.testAccount;
        if (account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "no Google test account is configured"));
        }
        return new GoogleSignInResult(account, new Status(SUCCESS, "signed in"));
    }
}
