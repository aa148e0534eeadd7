package com.pridalio.android.gamebase.auth.transfer.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 계정 이관 갱신 설정값에 대한 Class이다.
 */
public final class TransferAccountRenewConfiguration extends ValueObject {
    /**
     * Mode and target are fixed at construction; only the factory methods below set them.
     */
    @NonNull
    private final RenewalModeType renewalModeType;
    
    @NonNull
    private final RenewalTargetType renewalTargetType;
    
    /**
     * Null only for AUTO configurations. The validator depends on that, since it checks the
     * password for every non-AUTO mode.
     */
    @Nullable
    private String accoutPassword;
    
    /**
     * Set only by the ID_PASSWORD factory; it is null for AUTO and for password-only renewal.
     */
    @Nullable
    private String accountId;
    
    /**
     * Configuration 객체 생성
     * 
     * @param renewalModeType 계정 갱신 모드 타입
     * @param renewalTargetType 계정 갱신 대상 타입
     * @param accountPassword 비밀번호
     * @param accountId 계정ID
     */
    private TransferAccountRenewConfiguration(RenewalModeType renewalModeType, RenewalTargetType renewalTargetType, String accountPassword, String accountId) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accoutPassword = accountPassword;
        this.accountId = accountId;
    }

    /**
     * 계정 갱신 모드 타입과 계정 갱신 대상 타입만 설정하여 계정 갱신 설정값 Configuration을 생성하는 메소드.
     * RenewalModeType.AUTO 설정 시에만 이 메소드로 생성한다.
     *
     * @param renewalTargetType 계정 갱신 대상 타입
     * @note @see {@link RenewalTargetType}
     *
     * @return TransferAccountRenewConfiguration의 객체
     */
    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType renewalTargetType) {
        // Password is null here, which is the one combination isValidRenewConfiguration lets
        // through without a pattern check.
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
    }
    
    /**
     * 계정 갱신 모드 타입, 계정 갱신 대상 타입, 비밀번호를 설정하여 계정 갱신 설정값 Configuration을 생성하는 메소드.
     * 비밀번호를 설정할 때만 이 메소드로 생성한다.
     * 
     * @param accountPassword 비밀번호
     * @return TransferAccountRenewConfiguration의 객체
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountPassword) {
        // Target is always PASSWORD, and the password must later match PASSWORD_PATTERN or renewal
        // fails with code 3.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, accountPassword, null);
    }

    /**
     * 계정 갱신 모드 타입, 계정 갱신 대상 타입, 계정 정보를 설정하여 계정 갱신 설정값 Configuration을 생성하는 메소드.
     * 비밀번호 및 계정 정보를 설정할 때만 이 메소드로 생성한다.
     * 
     * @param accountId 계정ID
     * @param accountPassword 비밀번호
     * @return TransferAccountRenewConfiguration의 객체
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        // Argument order differs from the constructor, which takes password before id; keep them
        // straight when editing.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountPassword, accountId);
    }

    /**
     * Retrieves 계정ID 
     * 
     * @return 계정 ID
     */
    @Nullable
    public String getAccountId() {
        return accountId;
    }

    /**
     * Retrieves 비밀번호
     * 
     * @return 비밀번호
     */
    @Nullable
    public String getAccoutPassword() {
        return accoutPassword;
    }
    
    /**
     * Retrieves 계정 갱신 모드 타입
     * 
     * @note @see {@link RenewalModeType}
     * @return 계정 갱신 모드 타입
     */
    @NonNull 
    public RenewalModeType getRenewalModeType() {
        return this.renewalModeType;
    }

    /**
     * Retrieves 계정 갱신 대상 타입
     *
     * @note @see {@link RenewalTargetType}
     * @return 계정 갱신 대상 타입
     */
    @NonNull 
    public RenewalTargetType getRenewalTargetType() {
        return this.renewalTargetType;
    }

    /**
     * 현재 Configuration의 정보를 String으로 출력한다.
     * 
     * @return Configuration객체의 정보 String
     */
    @Override
    public String toString() {
        // Serialized output includes the password field whenever one is set.
        return this.toJsonString();
    }
}
