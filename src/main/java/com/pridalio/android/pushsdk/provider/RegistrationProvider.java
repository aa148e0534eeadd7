/*
 * Contract for push providers: register returns a PushResultCode value, and the token or failure
 * message arrives through RegistrationListener.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.support.annotation.Nullable;

public interface RegistrationProvider {
    int register(Context context, RegistrationListener listener);

    interface RegistrationListener {
        void onSuccess(@Nullable String token);
        void onFailure(String message);
    }

}
