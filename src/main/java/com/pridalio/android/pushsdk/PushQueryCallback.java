package com.pridalio.android.pushsdk;

/**
 * When finished querying the token information, it describes the task to be executed.
 */
public interface PushQueryCallback {

    /**
     * Called with the result of the token query.
     *
     * @param result the token query result.
     */
    void onQuery(PushQueryResult result);

}
