package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One IdP account mapped to the Gamebase user (element of the reply's {@code member.authList}).
 */
public class AuthMappingInfo extends ValueObject {
    /**
     * No setters, so outside this package a mapping can only be read.
     */
    String idPCode;
    String userId;

    public String getIdPCode() {
        return idPCode;
    }

    public String getUserId() {
        return userId;
    }
}
