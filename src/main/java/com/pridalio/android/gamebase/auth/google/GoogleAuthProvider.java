/*
 * Drives Google Sign-In through a GoogleApiClient for login, logout and revoking access, and turns
 * a successful sign-in into an AuthCredential built from the server auth code plus a
 * GoogleAuthProfile. initialize must run first, since it builds apiClient and sets state to NONE.
 * Each request records its operation in state; if the client is not connected it connects first,
 * and onConnected replays the saved operation. Login outcomes arrive through handleActivityResult,
 * which the host must forward, and each outcome is reported to the stored callback once before
 * callback and activity are cleared. Connection failures either start a resolution, whose result
 * reconnects or cancels, or show an error dialog and fail the login.
 */
package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.Qualaria.Bixa.resources.R;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.annotation.FieldOrLocalMarker;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * GoogleAuthProvider is class that communicate with Google Sign-In API through Google API Client.
 */
public class GoogleAuthProvider
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AuthProvider {

    /**
     * The operation waiting for a connected client; NONE means nothing is pending, and onConnected
     * then does nothing.
     */
    private enum SignInState {
        NONE,
        LOGIN,
        LOGOUT,
        WITHDRAW
    }

    /**
     * Request codes let handleActivityResult tell a sign-in result from a resolution or
     * error-dialog result; a resolution's result (RC_API_CHECK) resumes or cancels the login.
     */
    private static final int RC_SIGN_IN = 1000;
    private static final int RC_API_CHECK = 1001;

    /**
     * Taken from the configuration in initialize and stamped into each AuthCredential this
     * provider creates.
     */
    private String providerName;
    /**
     * Null until initialize builds it, so authorize, logout and withdraw all need initialize to
     * have run first.
     */
    private GoogleApiClient apiClient;
    /**
     * Saved before connecting so onConnected can replay it; reset to NONE when a login outcome is
     * handled, a sign-out or revoke result arrives, or a connection fails without resolution.
     */
    private SignInState state;

    /**
     * Set only by a sign-in that returns a server auth code; logout and withdraw set it back to
     * null.
     */
    private AuthCredential credentials;
    private GoogleAuthProfile profile;

    /**
     * Set by authorize and used to launch the sign-in intent, a resolution or the error dialog;
     * each login outcome sets it back to null.
     */
    private Activity activity;

    /**
     * Consumed once: every notify or error path sets it to null after calling it.
     */
    @FieldOrLocalMarker
    private AuthProvider.AuthCallback callback;

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("AuthGoogle", "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString()) + ")");

        // A result with no pending login callback is dropped, so a result delivered after the
        // login was already reported cannot notify anyone a second time.
        if (callback == null) {
            Logger.d("AuthGoogle", "login callback is null. do not proceed further sign-in process.");
            return;
        }

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == RC_API_CHECK) {
            // The resolution started in onConnectionFailed has ended: once resolved, connecting
            // again resumes the pending login in onConnected; otherwise the login is cancelled.
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                notifyLoginCancel();
                state = SignInState.NONE;
            }
        }
    }

    @Override
    public void authorize(final Activity activity, @NonNull AuthProviderConfiguration authProviderConfiguration, @Nullable final AuthCallback authCallback) {
        Logger.d("AuthGoogle", "login()");

        // Store Activity and associated callback
        this.activity = activity;
        // May be null, since every notify path checks it; a callback from an earlier unfinished
        // login is replaced without being notified.
        this.callback = authCallback;

        // Invoke Google Sign-In
        invokeSignInApiByState(SignInState.LOGIN);
    }

    @Override
    public void logout(@NonNull final Activity activity, @Nullable final LogoutCallback logoutCallback) {
        Logger.d("AuthGoogle", "logout()");

        // Invoke Google Sign-Out
        invokeSignInApiByState(SignInState.LOGOUT);

        // Clears all stored credentials
        credentials = null;
        profile = null;

        // Called right away, before the asynchronous sign-out in signOut reports its Status, which
        // is only logged; if the client was disconnected the sign-out itself runs later from
        // onConnected.
        if (logoutCallback != null) {
            logoutCallback.onCancel();
        }
    }

    @Override
    public void withdraw(@NonNull final Activity activity, @Nullable final WithdrawCallback withdrawCallback) {
        Logger.d("AuthGoogle", "withdraw()");

        // Invoke Google revoke access
        invokeSignInApiByState(SignInState.WITHDRAW);

        // Clears all stored credentials
        credentials = null;
        profile = null;

        // Reports success immediately, without waiting for the revoke result, which is only
        // logged; if the client was disconnected the revoke runs later from onConnected.
        if (withdrawCallback != null) {
            withdrawCallback.onSuccess();
        }
    }

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderConfiguration) {
        Logger.d("AuthGoogle", "initialize()");

        ArgumentChecker.checkNotNull(applicationContext, "applicationContext");
        ArgumentChecker.checkNotNull(authProviderConfiguration, "authProviderInfo");

        // Read only so that it can be logged below.
        int googlePlayServicesVersion = applicationContext.getResources().getInteger(R.integer.google_play_services_version);
        Logger.d("AuthGoogle", "Auth Google Adapter Version: 2.5.0");
        Logger.d("AuthGoogle", "Google Play Service Version: " + googlePlayServicesVersion);

        providerName = authProviderConfiguration.getProviderName();

        // Build the Google Sign-In API using the listed options
        String clientId = authProviderConfiguration.getClientId();
        ArgumentChecker.checkNotNull(clientId, "clientId");
        Logger.i("AuthGoogle", "clientId: " + clientId);

        // The same client id is passed for both the ID token and the server auth code; only the
        // server auth code becomes the credential, while the ID token is just checked for presence
        // when logged.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestServerAuthCode(clientId)
                .build();

        // Registers this object for connection events, so every connect() ends in onConnected or
        // onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        // Initialize state to NONE
        state = SignInState.NONE;
    }

    @Override
    public String getUserId() {

        // Null before any successful login and again after logout or withdraw.
        if (profile == null) {
            return null;
        }

        return profile.getUserId();
    }

    @Override
    public String getAccessToken() {
        if (credentials == null) {
            return null;
        }

        // Returns whatever the credential reports as its authorization code; handleSignInResult
        // builds that credential from the account's server auth code.
        return credentials.getAuthorizationCode();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    private void showErrorDialog(int errorCode) {
        if (activity != null) {
            // Uses RC_API_CHECK as the request code, so a result from the dialog's activity comes
            // back through handleActivityResult and either reconnects or cancels.
            GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, RC_API_CHECK).show();
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Logger.d("AuthGoogle", "handleSignInResult: " + (result == null ? "null" : result.isSuccess()));

        // A null result is treated as a cancelled login rather than an error.
        if (result != null) {
            GamebaseException gamebaseException;
            if (result.isSuccess()) {
                // Sign-In successful
                Logger.v("AuthGoogle", "Signed in successfully.");
                GoogleSignInAccount acct = result.getSignInAccount();

                ArgumentChecker.checkNotNull(acct, "acct");

                String personName = acct.getDisplayName();
                String personFamilyName = acct.getFamilyName();
                String personGivenName = acct.getGivenName();
                String personEmail = acct.getEmail();
                String personID = acct.getId();
                Uri personPhoto = acct.getPhotoUrl();
                String idToken = acct.getIdToken();
                String serverAuthCode = acct.getServerAuthCode();

                Logger.i("AuthGoogle", "personName: " + personName);
                Logger.i("AuthGoogle", "personGivenName: " + personGivenName);
                Logger.i("AuthGoogle", "personFamilyName: " + personFamilyName);
                Logger.i("AuthGoogle", "personEmail: " + personEmail);
                Logger.i("AuthGoogle", "personId: " + personID);
                Logger.i("AuthGoogle", "personPhoto: " + personPhoto);
                // Tokens are not written to the log, only whether they are present
                Logger.i("AuthGoogle", "idToken: " + (idToken == null ? "null" : "<hidden>"));
                Logger.i("AuthGoogle", "serverAuthCode: " + (serverAuthCode == null ? "null" : "<hidden>"));

                // A successful sign-in without a server auth code is reported as a failure: no new
                // profile is stored and credentials keep whatever value they had before.
                if (serverAuthCode != null) {
                    credentials = new AuthCredential(providerName, serverAuthCode);

                    profile = new GoogleAuthProfile();
                    profile.setDisplayName(personName);
                    profile.setGivenName(personGivenName);
                    profile.setFamilyName(personFamilyName);
                    profile.setEmail(personEmail);
                    profile.setId(personID);
                    // The photo is optional; without one the photo key is left unset in the new
                    // profile.
                    if (personPhoto != null) {
                        profile.setPhotoUrl(personPhoto.toString());
                    }

                    // Notify success
                    notifyLoginSuccess(credentials, profile);
                } else {
                    Logger.w("AuthGoogle", "Google serverAuthCode is null");
                    gamebaseException =
                            GamebaseError.newErrorWithAppendMessage(
                                    "com.pridalio.android.gamebase.auth.google.AuthGoogle",
                                    GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                                    "Google serverAuthCode is null");
                    handleLoginError(gamebaseException);
                }
            } else {
                Logger.v("AuthGoogle", "Signed out.");

                // Only non-success results reach here; their status code decides between cancel
                // and error below.
                int resultStatusCode = result.getStatus().getStatusCode();
                String resultStatusMessage = result.getStatus().getStatusMessage();
                Logger.v("AuthGoogle", "resultStatusCode: " + resultStatusCode);
                Logger.v("AuthGoogle", "resultStatusMessage: " + resultStatusMessage);

                // 12501: sign-in was cancelled by the user
                if (resultStatusCode == 12501) {
                    // Notify cancel
                    notifyLoginCancel();
                } else {
                    // Notify login error
                    gamebaseException =
                            GamebaseError.newError("com.pridalio.android.gamebase.auth.google.AuthGoogle",
                                    GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                                    new GamebaseException("com.pridalio.android.gamebase.auth.google.AuthGoogle", result.getStatus().getStatusCode(), result.getStatus().getStatusMessage()));
                    handleLoginError(gamebaseException);
                }
            }
        } else {
            // Notify cancel
            notifyLoginCancel();
        }

        // Runs after every outcome, including a null result, so a later connect does not replay
        // the login.
        state = SignInState.NONE;
    }

    /**
     * Stores the operation before checking the connection so that, for example, authorize while
     * disconnected sets LOGIN and calls connect, then onConnected calls back here with LOGIN,
     * finds the client connected and runs signIn.
     */
    private void invokeSignInApiByState(SignInState state) {
        Logger.d("AuthGoogle", "invokeSignInApiByState(" + state + ")");

        // Backup state information that will be used in onConnected()
        this.state = state;

        if (!isApiConnected()) {
            connect();
            return;
        }

        // NONE matches no case, so a replay with nothing pending does nothing.
        switch (state) {
            case LOGIN:
                signIn();
                break;

            case LOGOUT:
                signOut();
                break;

            case WITHDRAW:
                revokeAccess();
                break;
        }
    }

    /* GoogleApiClient Wrapper Methods */
    private void connect() {
        Logger.d("AuthGoogle", "connect()");

        // Asynchronous: the outcome arrives later in onConnected or onConnectionFailed, not as a
        // return value.
        apiClient.connect();
    }

    private boolean isApiConnected() {
        return apiClient.isConnected();
    }

    private void signIn() {
        Logger.d("AuthGoogle", "signIn()");

        // Does nothing if the client dropped its connection since the caller checked it; the login
        // then stays pending without a result.
        if (isApiConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            // The host activity must pass the result to handleActivityResult, where RC_SIGN_IN
            // routes it to handleSignInResult.
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void signOut() {
        Logger.d("AuthGoogle", "signOut()");

        if (isApiConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Logger.d("AuthGoogle", "signOut result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                    // The state is reset only once the sign-out result arrives.
                    state = SignInState.NONE;
                }
            });
        }
    }

    private void revokeAccess() {
        Logger.d("AuthGoogle", "revokeAccess()");

        if (isApiConnected()) {
            Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Logger.d("AuthGoogle", "revokeAccess result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                    state = SignInState.NONE;
                }
            });
        }
    }

    private void handleLoginError(GamebaseException e) {
        if (callback != null) {
            callback.onFailure(e);
            // Cleared after notifying so a later result or connection failure cannot report this
            // login twice.
            callback = null;
        }

        // Cleared even when no callback was pending, which makes onConnectionFailed treat later
        // failures as having no resolution.
        activity = null;
    }

    private void notifyLoginSuccess(AuthCredential authCredential, AuthProviderProfile authProviderProfile) {
        if (callback != null) {
            callback.onSuccess(authCredential, authProviderProfile);
            callback = null;
        }

        activity = null;
    }

    private void notifyLoginCancel() {
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }

        activity = null;
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Logger.d("AuthGoogle", "onConnected()");

        // Runs after every successful connect, including the reconnect after a resolution, and
        // resumes whatever operation state still holds.
        invokeSignInApiByState(state);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The pending state is left unchanged, so if the client reconnects, onConnected replays
        // the operation.
        Logger.d("AuthGoogle", "onConnectionSuspended()");
    }

    /**
     * If the connection result has a resolution and a login is pending, the resolution is started.
     * Otherwise the error dialog of GoogleApiAvailability is shown during login
     * and the pending login callback is notified of the failure.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d("AuthGoogle", "onConnectionFailed()");

        // Resolution available; it needs the activity of a pending login. During logout or
        // withdraw the activity is null, since each login outcome clears it, and the failure is
        // handled as one without a resolution.
        if (connectionResult.hasResolution() && activity != null) {
            try {
                Logger.v("AuthGoogle", "Start resolution for result.");
                // The pending operation is kept for the reconnect after the resolution's result.
                connectionResult.startResolutionForResult(activity, RC_API_CHECK);
                return;
            } catch (IntentSender.SendIntentException e) {
                Logger.v("AuthGoogle", "There was an error with the resolution intent. Try again.");
                // Retrying reconnects with the pending operation kept, so onConnected resumes it.
                apiClient.connect();
                return;
            }
        }
        // No resolution available
        else {
            // Only show the dialog while a login is in progress.
            if (state == SignInState.LOGIN) {
                Logger.v("AuthGoogle", "Show dialog using GoogleApiAvailability.getErrorDialog().");
                showErrorDialog(connectionResult.getErrorCode());
            }

            // Only a pending login is failed here; handleLoginError also clears the activity.
            if (callback != null) {
                handleLoginError(GamebaseError.newError("com.pridalio.android.gamebase.auth.google.AuthGoogle", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, new GamebaseException("com.pridalio.android.gamebase.auth.google.AuthGoogle", connectionResult.getErrorCode(), connectionResult.getErrorMessage())));
            }
        }

        // Reached only in the no-resolution branch, because both resolution paths return early;
        // clearing the state keeps a later connect from replaying the failed operation.
        state = SignInState.NONE;
    }

}
