package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 이관 실패 정보에 대한 Class이다. 계정 이관 요청에 대한 실패 응답으로 내려온다.
 */
public final class TransferAccountFailInfo extends ValueObject {
    
    /**
     * Fields are filled by JSON deserialization of the failTransferAccount object in a failed IdP
     * transfer response, so names must match the server keys.
     */
    public String appId;
    
    /**
     * 차단이 종료 되는 일시
     */
    public long blockEndDate;
    
    /**
     * 이관 요청 실패 횟수
     */
    public int failCount;
    
    public String id;
    
    public long regDate;
    
    public String status;
    
    /**
     * Private constructor: instances come only from JSON parsing, and callers reach them through
     * from().
     */
    private TransferAccountFailInfo() {
    }
    
    /**
     * {@link GamebaseException}에 failTransferAccount 키로 담긴 값을 TransferAccountFailInfo 객체로 반환하는 메소드.
     *
     * @param exception  {@link GamebaseException} 객체
     * @return TransferAccountFailInfo의 객체. 해당 객체가 없다면 null returned.
     */
    public static TransferAccountFailInfo from(GamebaseException exception) {
        try {
            // If the extra is absent the result is null. If it holds another type, the
            // ClassCastException is swallowed and null is returned as well.
            return (TransferAccountFailInfo) exception.getExtra("failTransferAccount");
        } catch (Exception e) {
            return null;
        }
    }
}
