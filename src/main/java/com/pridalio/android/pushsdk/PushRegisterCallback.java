package com.pridalio.android.pushsdk;

/**
 * When finished registering the token, it describes the task to be executed
 */
public interface PushRegisterCallback {
    /**
     * Called with the result of the token registration.
     *
     * @param result the result of registered token.
     */
    void onRegister(PushRegisterResult result);
}
