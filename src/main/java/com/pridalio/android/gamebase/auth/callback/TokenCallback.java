package com.pridalio.android.gamebase.auth.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * 인증 토큰과 프로바이더 이름을 전달받는 콜백.
 */
public interface TokenCallback extends BaseCallback {

    /**
     * The token is always given, and providerName is null after a logout or withdrawal.
     */
    void onResult(@NonNull AuthToken token, @Nullable String providerName);
}
