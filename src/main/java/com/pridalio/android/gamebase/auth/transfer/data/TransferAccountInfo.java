package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 계정 이관 정보 데이터 클래스. TransferAccountService 에서 계정 정보 요청 성공 시 이 클래스의 객체가 넘어온다.
 */
public final class TransferAccountInfo extends ValueObject {
    /**
     * Only the logging tag.
     */
    @SuppressWarnings("unused")
    private static final String TAG = TransferAccountInfo.class.getSimpleName();

    /**
     * 이관계정 정보
     */
    public Account account;

    /**
     * 이관계정 발급 조건 정보
     */
    public Condition condition;

    /**
     * 발급된 타입
     */
    public String issuedType;

    /**
     * Account and Condition are inner (non-static) classes, so they are created only through
     * deserialization alongside an enclosing TransferAccountInfo.
     */
    public final class Account {
        /**
         * 이관 계정 아이디
         */
        public String id;

        /**
         * 이관 계정 패스워드
         */
        public String password;
    }

    public final class Condition {
        /**
         * 이관 계정 만료 시간
         */
        public long expirationDate;

        /**
         * 이관 계정 만료 타입
         */
        public String expirationType;

        /**
         * 이관 계정 대상 타입
         */
        public String transferAccountType;
    }

}
