/*
 * Sends an account withdrawal request through the web socket client and turns the reply into a
 * callback. The API version and app ID are fixed at construction and go into every request
 * alongside the caller's user ID and access token. Transport errors pass through unchanged. A
 * reply with a failing result code, other than the one accepted code, becomes an auth exception
 * tagged with AUTH_WITHDRAW_CLASS.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.PurchaseExceptions;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.ArgumentChecker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.c.Session;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

public class WithdrawRequester implements WithdrawListener {
	public static final String TAG = "a";

	/**
	 * Used as the source class name when a failed reply is wrapped into an exception.
	 */
	public static final String AUTH_WITHDRAW_CLASS = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw";

	private final GamebaseWebSocket client;
	private final String apiVersion;
	private final String appId;

	public WithdrawRequester(final GamebaseWebSocket client, String apiVersion, String appId) {
		this.client = client;
		this.apiVersion = apiVersion;
		this.appId = appId;
	}

	@Override
	public void requestWithdraw(@NonNull String userId, @NonNull String accessToken, @NonNull final WithdrawCallback callback) {
		Logger.d(TAG, "requestWithdraw()");

		// Only userId is checked here, and accessToken goes into the request as given.
		ArgumentChecker.checkNotNull(userId, "userId");

		WithdrawRequest withdrawRequest = new WithdrawRequest(userId, accessToken, apiVersion, appId);
		client.request(withdrawRequest, new ResponseCallback() {
			@Override
			public void onResponse(@NonNull Session session, @Nullable ApiResponse response, @Nullable GamebaseException error) {
				// A transport error is passed on as is, and the response is not inspected on that
				// path.
				if (null != error) {
					callback.onFailure(error);
					return;
				}

				ArgumentChecker.checkNotNull(response, "response");

				// Result code -4100401 is treated as success as well.
				if (false == response.isSuccessful() && response.getResultCode() != -4100401) {
					Logger.v(TAG, "Request withdraw failed (" + response.getRawJson() + ")");

					// The exception is built from the whole response, so its result code and raw
					// data are available to the caller.
					GamebaseException originalException = PurchaseExceptions.createAuthException(AUTH_WITHDRAW_CLASS, "withdraw", response);

					callback.onFailure(originalException);
					return;
				}

				Logger.d(TAG, "Request withdraw successful");
				callback.onSuccess();
			}
		});
	}
}
