// Stand-in for Google Play services' PendingResult (the library can't be had here): a result that is already known.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls back before returning; Play services posts to the main thread.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
