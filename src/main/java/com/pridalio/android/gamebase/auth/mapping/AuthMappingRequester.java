/*
 * Implements the mapping operations by building an AddMappingRequest or RemoveMappingRequest,
 * stamping it with the API version and app id held since construction, and sending it through the
 * injected web-socket client. Each response arrives on an anonymous ResponseCallback that first
 * tries to read the raw JSON as an AuthToken. It then routes to the caller's callback in a fixed
 * order: transport exception, unsuccessful server result, unreadable body, success. Each branch
 * returns right after its one callback call. The two add paths share the same handling and differ
 * only in the forced flag and key they put on the request.
 */
package com.pridalio.android.gamebase.auth.mapping;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.PurchaseExceptions;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

/**
 * 접근 토큰을 지정된 내부 접근 톤 정보에 매핑합니다.<p>
 *
 */
public final class AuthMappingRequester implements AuthMappingManager {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "a";

    /**
     * Sends each request and later invokes its ResponseCallback with the session, the response and
     * any exception.
     */
    private final GamebaseWebSocket requestManager;
    /**
     * Passed unchanged, together with appId, into every request this class builds.
     */
    private final String apiVersion;
    private final String appId;

    /**
     * Stores its three arguments without checks, so a null requestManager only fails once the
     * first request is sent.
     */
    public AuthMappingRequester(GamebaseWebSocket requestManager,
                                final String apiVersion,
                                final String appId) {
        this.requestManager = requestManager;
        this.apiVersion = apiVersion;
        this.appId = appId;
    }

    @Override
    public void addMapping(@NonNull final String userId,
                           @NonNull final String accessToken,
                           @NonNull final AuthProviderConfiguration providerConfiguration,
                           @NonNull final AuthCredential providerCredential,
                           @NonNull final MappingCallback callback) {
        Logger.d(TAG, "requestAddMapping()");

        // Only these three arguments are checked; accessToken goes into the request as given.
        ArgumentChecker.checkNotNull(userId, "userId");
        ArgumentChecker.checkNotNull(providerConfiguration, "providerConfiguration");
        ArgumentChecker.checkNotNull(providerCredential, "providerCredential");

        // The false flag marks a normal add; addMappingForcibly builds the same request type with
        // true and a forcing key.
        final AddMappingRequest request = new AddMappingRequest(
                userId, accessToken, false, providerConfiguration, providerCredential, apiVersion, appId);

        requestManager.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session,
                                   @Nullable ApiResponse response,
                                   @Nullable GamebaseException exception) {
                // Parsing runs before the exception check so that error callbacks can still hand
                // over a token when a body exists; a null response makes getRawJson throw, the
                // catch absorbs it, and authToken stays null.
                AuthToken authToken = null;
                try {
                    String rawJson = response.getRawJson();
                    authToken = ValueObject.fromJson(rawJson, AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // A transport-level exception takes precedence over anything in the response and
                // is passed on unchanged.
                if (exception != null) {
                    callback.onError(authToken, exception);
                    return;
                }

                // Reached only when exception is null, so from here on the response is expected to
                // be present.
                ArgumentChecker.checkNotNull(response, "response");

                // The server answered but reported failure; the error is built from the response
                // itself.
                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request addMapping failed (" + response.getRawJson() + ")");

                    GamebaseException error = PurchaseExceptions.createAuthException("com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping", response);

                    // Attaches the mapping ticket from the parsed token so the caller can read it
                    // back with ForcingMappingTicket.from; if the token is null this call throws,
                    // the catch logs it, and the error is delivered without that extra.
                    try {
                        error.putExtra(ForcingMappingTicket.KEY_FORCING_MAPPING_TICKET,
                                authToken.getAuthMappingTicket());
                    } catch (Exception e) { // NOPMD
                        Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                    }

                    callback.onError(authToken, error);
                    return;
                }

                // As for a login, a successful response whose body could not be read as a token
                // fails with code 4 (invalid JSON format).
                if (authToken == null) {
                    callback.onError(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", GamebaseError.INVALID_JSON_FORMAT));
                    return;
                }

                Logger.d(TAG, "Request addMapping successful");
                Logger.i(TAG, "authToken received");

                // Success is reported only when the server said so and the body parsed into a
                // token.
                callback.onSuccess(authToken);
            }
        });
    }

    @Override
    public void removeMapping(@NonNull final String providerName,
                              @NonNull final String userId,
                              @NonNull final String accessToken,
                              @NonNull final RemoveMappingCallback callback) {
        Logger.d(TAG, "requestRemoveMapping()");

        // Unlike addMapping, accessToken is checked here as well.
        ArgumentChecker.checkNotNull(providerName, "providerName");
        ArgumentChecker.checkNotNull(userId, "userId");
        ArgumentChecker.checkNotNull(accessToken, "accessToken");

        // Identifies the link by provider name only; no configuration or credential is sent.
        final RemoveMappingRequest request = new RemoveMappingRequest(
                providerName, userId, accessToken, apiVersion, appId);

        requestManager.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session,
                                   @Nullable ApiResponse response,
                                   @Nullable GamebaseException exception) {
                // Same parse-first step as in addMapping, with the same handling of a null
                // response.
                AuthToken authToken = null;
                try {
                    String rawJson = response.getRawJson();
                    authToken = ValueObject.fromJson(rawJson, AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    callback.onError(authToken, exception);
                    return;
                }

                ArgumentChecker.checkNotNull(response, "response");

                // No ticket is attached on this path, unlike the two add operations.
                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request removeMapping failed (" + response.getRawJson() + ")");

                    GamebaseException error = PurchaseExceptions.createAuthException("com.pridalio.android.gamebase.auth.mapping.AuthMapping", "removeMapping", response);
                    callback.onError(authToken, error);
                    return;
                }

                // As for a login, a successful response whose body could not be read as a token
                // fails with code 4 (invalid JSON format).
                if (authToken == null) {
                    callback.onError(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", GamebaseError.INVALID_JSON_FORMAT));
                    return;
                }

                Logger.d(TAG, "Request removeMapping successful");
                Logger.i(TAG, "authToken received");

                callback.onSuccess(authToken);
            }
        });
    }

    @Override
    public void addMappingForcibly(@NonNull final String userId,
                                   @NonNull final String accessToken,
                                   @NonNull final String forcingMappingKey,
                                   @NonNull final AuthProviderConfiguration providerConfiguration,
                                   @NonNull final AuthCredential providerCredential,
                                   @NonNull final MappingCallback callback) {
        Logger.d(TAG, "requestAddMapping forcibly()");

        // Only userId and forcingMappingKey are checked; providerConfiguration and
        // providerCredential go into the request as given.
        ArgumentChecker.checkNotNull(userId, "userId");
        ArgumentChecker.checkNotNull(forcingMappingKey, "forcingMappingKey");

        // The true flag and forcingMappingKey set this apart from a normal add; the response
        // handling below mirrors addMapping step for step, including the operation name used in
        // its errors.
        final AddMappingRequest request = new AddMappingRequest(
                userId, accessToken, true, forcingMappingKey, providerConfiguration, providerCredential, apiVersion, appId);

        requestManager.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Session session,
                                   @Nullable ApiResponse response,
                                   @Nullable GamebaseException exception) {
                AuthToken authToken = null;
                try {
                    String rawJson = response.getRawJson();
                    authToken = ValueObject.fromJson(rawJson, AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // Same precedence as in addMapping: the transport exception is reported with
                // whatever token was parsed.
                if (exception != null) {
                    callback.onError(authToken, exception);
                    return;
                }

                ArgumentChecker.checkNotNull(response, "response");

                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request addMapping failed (" + response.getRawJson() + ")");

                    GamebaseException error = PurchaseExceptions.createAuthException("com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping", response);

                    // A failed forced add may still carry a ticket, and it is attached the same
                    // way as in addMapping.
                    try {
                        error.putExtra(ForcingMappingTicket.KEY_FORCING_MAPPING_TICKET,
                                authToken.getAuthMappingTicket());
                    } catch (Exception e) { // NOPMD
                        Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                    }

                    callback.onError(authToken, error);
                    return;
                }

                // As for a login, a successful response whose body could not be read as a token
                // fails with code 4 (invalid JSON format).
                if (authToken == null) {
                    callback.onError(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.mapping.AuthMapping", GamebaseError.INVALID_JSON_FORMAT));
                    return;
                }

                Logger.d(TAG, "Request addMapping successful");
                Logger.i(TAG, "authToken received");

                callback.onSuccess(authToken);
            }
        });
    }
}
