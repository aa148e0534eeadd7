/*
 * Re-registers the push token after it is invalidated. It loads the parameters saved under "GCM"
 * from the shared PushPreferences singleton, asks GcmProvider for a new provider token, and hands
 * that token to the TokenManager singleton to register. Each step runs only after the previous one
 * succeeds.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.token.TokenManager;
import com.pridalio.android.pushsdk.provider.GcmProvider;
import com.pridalio.android.pushsdk.provider.RegistrationProvider;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushPreferences;

final class TokenRefreshHelper {

    private TokenRefreshHelper() { }

    static void refreshToken(final Context context) {
        PushLogger.logDebug("warning,token invalidated!");
        PushPreferences pushPreference = PushPreferences.InstanceHolder.instance;
        // Assigned on the shared singleton before loadParams, replacing any context stored there
        // earlier.
        pushPreference.context = context;
        final PushParams params = pushPreference.loadParams("GCM");

        // With no saved parameters, no new token is requested.
        if (params == null) {
            PushLogger.logErrorMessage("Saved parameters is invalid");
            return;
        }

        GcmProvider gcmProvider = new GcmProvider(params.getPushType());
        gcmProvider.register(context, new RegistrationProvider.RegistrationListener() {
            @Override public void onSuccess(@Nullable String providerToken) {
                TokenManager.InstanceHolder.INSTANCE.registerToken(
                        params, providerToken, new TokenManager.RegisterCallback() {
                            // The result is only logged, with no retry.
                            @Override public void onResult(int result) {
                                PushLogger.logDebug("Complete to register token : " + String.valueOf(result));
                            }
                        });
            }

            // The error is only logged, and no token is registered.
            @Override public void onFailure(String error) {
                PushLogger.logErrorMessage("Fail to receive token : " + String.valueOf(error));
            }
        });
    }

}
