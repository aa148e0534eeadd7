package com.pridalio.android.gamebase.auth.transfer;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

/**
 * Each request takes a callback that receives exactly one of onSuccess or onFailure. In
 * TransferAccountManager the first argument of onFailure is always null, so only the exception
 * carries information.
 */
public interface TransferAccountService {
    /**
     * 계정 정보를 요청하는 인터페이스.
     */
    public interface AskTransferCallback {
        /**
         * 계정 정보 요청 성공시 호출되는 함수.
         *
         * @param transferAccountInfo 요청 응답에 대한 데이터
         */
        void onSuccess(TransferAccountInfo transferAccountInfo);

        /**
         * 계정 정보 요청 실패시 호출되는 함수.
         *
         * @param transferAccountInfo 요청 응답에 대한 데이터
         * @param exception 에러 발생시 에러 정보
         */
        void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception);
    }

    /**
     * 계정 정보 발급을 요청하는 인터페이스.
     */
    public interface IssueTransferCallback {
        /**
         * 계정 정보 발급 요청 성공시 호출되는 함수.
         *
         * @param transferAccountInfo 요청 응답에 대한 데이터
         */
        void onSuccess(TransferAccountInfo transferAccountInfo);

        /**
         * 계정 정보 발급 요청 실패 시 호출되는 함수.
         *
         * @param transferAccountInfo 요청 응답에 대한 데이터
         * @param exception 에러 발생 시 에러 정보
         */
        void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception);
    }

    /**
     * 계정 정보 토큰 갱신을 요청하는 인터페이스.
     */
    public interface RenewTransferCallback {
        /**
         * 계정 정보 토큰 갱신 성공시 호출되는 함수.
         *
         * @param transferAccountInfo 요청 응답에 대한 데이터
         */
        void onSuccess(TransferAccountInfo transferAccountInfo);

        /**
         * 계정 정보 토큰 갱신 실패시 호출되는 함수.
         *
         * @param transferAccountInfo 요청 응답에 대한 데이터
         * @param exception 에러 발생 시 에러 정보
         */
        void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException exception);
    }

    /**
     * IDP 로그인으로 계정 정보 이관 요청을 하는 인터페이스.
     */
    public interface IdpLoginTransferCallback {
        /**
         * 계정 이관이 완료되면 호출되는 함수.
         *
         * @param authToken 게임베이스 인증 토큰
         */
        void onSuccess(AuthToken authToken);

        /**
         * 계정 정보 이관 요청 실패시 호출되는 함수.
         *
         * @param authToken 게임베이스 인증 토큰
         * @param exception 에러 발생 시 에러 정보
         */
        void onFailure(AuthToken authToken, GamebaseException exception);
    }
    
    /**
     * 이관 계정을 조회하여 반환한다.
     * 
     * @param userId UserId
     * @param accessToken 사용자 토큰
     * @param callback 요청 결과
     */
    void askTransferAccount(@NonNull String userId, @NonNull String accessToken, @NonNull AskTransferCallback callback);

    /**
     * 신규 계정(이관 계정)을 발급한다. 신규 계정 조회하여 반환한다.
     * 
     * @param userId User Id
     * @param accessToken Access Token
     * @param callback 계정 정보 발급 요청 콜백
     */
    void issueTransferAccount(@NonNull String userId, @NonNull String accessToken, @NonNull IssueTransferCallback callback);

    /**
     * 이관 계정을 갱신한다. 갱신된 이관 계정 정보를 반환한다.
     * 
     * @param userId User Id
     * @param accessToken Access Token
     * @param configuration Transfer Account 갱신 설정값
     * @param callback 계정 정보 토큰 갱신 콜백
     */
    void renewTransferAccount(@NonNull String userId, @NonNull String accessToken,  @NonNull TransferAccountRenewConfiguration configuration, @NonNull RenewTransferCallback callback);
    
    /**
     * IdP 로그인으로 계정 이관을 요청한다. 성공하면 인증 토큰을 반환한다.
     * 
     * @param id 이관 계정 아이디
     * @param password 이관 계정 패스워드
     * @param providerConfiguration Configuration Provider
     * @param credential 인증에 필요한 정보
     * @param callback IDP 로그인으로 계정 정보 이관 요청 콜백
     */
    void requestTransferAccountWithIdpLogin(@NonNull String id, @NonNull String password, @NonNull AuthProviderConfiguration providerConfiguration, @NonNull AuthCredential credential, @NonNull IdpLoginTransferCallback callback);
}
