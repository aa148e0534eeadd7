/*
 * Declares the contract for linking an extra identity-provider credential to a user, unlinking it,
 * and linking it forcibly with a key. Each call is asynchronous and reports through one of the two
 * callback types, and both of them hand back an AuthToken together with any error.
 */
package com.pridalio.android.gamebase.auth.mapping;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

public interface AuthMappingManager {
    /**
     * Serves both add operations; onError passes the token along with the error, and an
     * implementation may pass null there.
     */
    interface MappingCallback {
        void onSuccess(AuthToken authToken);
        void onError(final AuthToken authToken, final GamebaseException error);
    }

    interface RemoveMappingCallback {
        void onSuccess(final AuthToken authToken);
        void onError(final AuthToken authToken, final GamebaseException error);
    }

    void addMapping(@NonNull final String userId,
                    @NonNull final String accessToken,
                    @NonNull final AuthProviderConfiguration providerConfiguration,
                    @NonNull final AuthCredential providerCredential,
                    @NonNull final AuthMappingManager.MappingCallback callback);

    void removeMapping(@NonNull final String providerName,
                       @NonNull final String userId,
                       @NonNull final String accessToken,
                       @NonNull final AuthMappingManager.RemoveMappingCallback callback);

    /**
     * Same inputs as addMapping plus forcingMappingKey; ForcingMappingTicket, which the failure
     * path of addMapping may attach to its error, holds such a key.
     */
    void addMappingForcibly(@NonNull final String userId,
                            @NonNull final String accessToken,
                            @NonNull final String forcingMappingKey,
                            @NonNull final AuthProviderConfiguration providerConfiguration,
                            @NonNull final AuthCredential providerCredential,
                            @NonNull final AuthMappingManager.MappingCallback callback);
}
