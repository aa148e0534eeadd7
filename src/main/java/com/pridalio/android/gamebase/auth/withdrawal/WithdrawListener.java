/*
 * Contract for requesting withdrawal of a user by ID and access token, reporting either success or
 * a GamebaseException to the callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface WithdrawListener {
    public interface WithdrawCallback {
        public void onSuccess();

        public void onFailure(GamebaseException gamebaseException);
    }

    public void requestWithdraw(@NonNull String userId, @NonNull String accessToken, @NonNull WithdrawCallback callback);
}
