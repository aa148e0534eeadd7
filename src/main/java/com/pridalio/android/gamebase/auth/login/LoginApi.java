package com.pridalio.android.gamebase.auth.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import java.util.Map;

/**
 * {@link com.pridalio.android.gamebase.Gamebase}(이하 GB) 내부의 로그인 관련 기능을 위한 API 인터페이스 정의.
 *
 * @see AuthLoginManager
 */
public interface LoginApi {

    /**
     * ID Provider 로그인 요청을 위한 콜백 인터페이스.
     */
    interface IdPLoginCallback {

        /**
         * 로그인 성공시 호출된다.
         *
         * @param authToken 로그인 성공의 응답 정보를 담은 AuthToken 객체
         */
        void onSuccess(AuthToken authToken);

        /**
         * 로그인 실패시 호출된다.
         *
         * @param authToken 로그인 실패의 응답 정보를 담은 AuthToken 객체
         * @param throwable 로그인 실패에 대한 Exception 객체
         */
        void onFailure(AuthToken authToken, GamebaseException throwable);
    }

    /**
     * 명시적인 토큰 로그인 요청을 위한 콜백 인터페이스.
     */
    interface TokenLoginCallback {

        /**
         * 로그인 성공시 호출된다.
         *
         * @param authToken 로그인 성공의 응답 정보를 담은 AuthToken 객체
         */
        void onSuccess(AuthToken authToken);

        /**
         * 로그인 실패시 호출된다.
         *
         * @param authToken 로그인 실패의 응답 정보를 담은 AuthToken 객체
         * @param throwable 로그인 실패에 대한 Exception 객체
         * @param resetAuthToken            GB 로그인 토큰을 초기화해야 하는지 여부
         * @param resetLastLoggedInProvider 마지막으로 로그인한 ID Provider 정보를 초기화해야 하는지 여부
         */
        void onFailure(AuthToken authToken, GamebaseException throwable,
                       boolean resetAuthToken, boolean resetLastLoggedInProvider);
    }

    /**
     * 주어진 자격 증명을 통해 idp 로그인을 요청을 수행한다.
     *
     * @param authProviderConfiguration {@link AuthProviderConfiguration}
     * @param authProviderCredential    {@link AuthCredential}
     */
    void requestLoginWithIdPCredential(
            @NonNull AuthProviderConfiguration authProviderConfiguration,
            @NonNull AuthCredential authProviderCredential,
            @NonNull IdPLoginCallback callback);

    /**
     * 토큰 로그인을 요청을 수행한다.
     *
     * @param providerName 로그인을 시도할 프로바이더의 이름입니다.
     * @param accessToken  엑세스 토큰입니다.
     * @param extraParams  부가 파라미터 입니다.
     */
    void requestTokenLogin(@NonNull String providerName,
                           @NonNull String accessToken,
                           @Nullable Map<String, Object> extraParams,
                           @NonNull TokenLoginCallback callback);
}
