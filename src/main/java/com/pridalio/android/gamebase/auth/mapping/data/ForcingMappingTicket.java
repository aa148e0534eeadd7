/*
 * Holds the fields of a forcing-mapping ticket and reads one back from the GamebaseException extra
 * stored under KEY_FORCING_MAPPING_TICKET.
 */
package com.pridalio.android.gamebase.auth.mapping.data;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 강제 매핑에 사용되는 토큰
 *
 */
public final class ForcingMappingTicket extends ValueObject {
    public static final String KEY_FORCING_MAPPING_TICKET = "forcingMappingTicket";

    public long expirationDate;
    public String idPCode;
    public String userId;
    public String forcingMappingKey;
    public String mappedUserId;

    private ForcingMappingTicket() {
    }

    public static ForcingMappingTicket from(@NonNull final GamebaseException error) {
        try {
            // An extra that is not a ForcingMappingTicket makes the cast throw, and the catch
            // turns that into null.
            return (ForcingMappingTicket) error.getExtra(KEY_FORCING_MAPPING_TICKET);
        } catch (Exception e) { // NOPMD
            return null;
        }
    }
}
