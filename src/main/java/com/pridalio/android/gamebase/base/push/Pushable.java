package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public interface Pushable {

    /**
     * 푸시 시스템을 초기화 한다.
     */
    void init();

    /**
     * 현재 푸시 시스템을 이용하여 푸시 동의 여부를 조회한다.
     *
     * @param userInfo
     *            조회를 위한 사용자 정보
     * @param callback
     *            푸시 시스템을 이용한 조회 결과
     * @see QueryPushCallback
     */
    void queryPush(@NonNull Map<String, Object> userInfo, @NonNull QueryPushCallback callback);

    /**
     * 현재 푸시 시스템에 푸시 정보를 등록한다.
     *
     * @param userInfo
     *            등록을 위한 사용자 정보
     * @param callback
     *            푸시 시스템을 이용한 등록 결과
     * @see RegisterPushCallback
     */
    void registerPush(@NonNull Map<String, Object> userInfo, @NonNull RegisterPushCallback callback);

    /**
     * Pushable 조회 콜백 인터페이스
     */
    interface QueryPushCallback extends PushCallback {
        /**
         * 조회 성공을 통지한다.
         *
         * @param config
         *            PUSH모듈을 위한 config 정보
         */
        void onSuccess(PushConfiguration config);
    }

    /**
     * Pushable 등록 콜백 인터페이스
     */
    interface RegisterPushCallback extends PushCallback {
        /**
        * 등록 성공을 통지한다.
        */
        void onSuccess();
    }

    /**
     * 푸시 시스템을 이용한 다양한 콜백 들의 상위 인터페이스
     */
    interface PushCallback {
        /**
         * Shared failure path for all push callbacks.
         */
        void onError(GamebaseException exception);
    }

    /**
     * Pushable 푸시 전송 동의 여부와 관련된 콜백 인터페이스
     */
    interface AgreementCallback extends PushCallback {
        /**
         * Reports the consent flags on success.
         */
        void onSuccess(boolean pushEnabled, boolean adAgreementNight);
    }
}
