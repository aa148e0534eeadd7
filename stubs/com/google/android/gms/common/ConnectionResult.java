// Stand-in for Google Play services' ConnectionResult (the library can't be had here): a connection error, with the
// activity that resolves it (as Play services' PendingIntent) or none.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {

    private final int errorCode;
    private final String errorMessage;
    private final Intent resolution;

    public ConnectionResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public ConnectionResult(int errorCode, String errorMessage, Intent resolution) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return errorCode != 0 && resolution != null;
    }

    /** Starts the resolving activity for the activity's result, as Play services does (a null activity throws). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            return;
        }
        activity.startActivityForResult(resolution, requestCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
