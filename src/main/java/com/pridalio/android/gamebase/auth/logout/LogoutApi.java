package com.pridalio.android.gamebase.auth.logout;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Defines the logout request and the callback that reports its outcome.
 */
public interface LogoutApi {

    /**
     * Receives exactly one of onSuccess or onFailure for each logout request.
     */
    interface LogoutCallback {
        void onSuccess();

        void onFailure(GamebaseException e);
    }

    /**
     * 로그아웃을 요청한다.
     * @param userId 로그아웃을 하려는 유져의 아이디
     * @param accessToken 액세스 토큰
     * @param callback {@link LogoutCallback}을 구현한 인스턴스
     */
    void logout(@NonNull String userId, @NonNull String accessToken, @NonNull LogoutCallback callback);
}
