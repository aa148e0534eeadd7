package com.pridalio.android.gamebase.analytics.event;

import com.pridalio.android.gamebase.analytics.data.GameUserData;

/**
 * 유저 분석을 위한 Payload
 */
public final class UserDataEvent extends SetUserMetaEvent {

    /**
     * @param userData GameUserData
     * @param params EventParams
     */
    public UserDataEvent(GameUserData userData, EventParams params) {
        super(params);
        // toMap leaves out null or empty ids, so the server receives only the fields that are set.
        addPayload("userMetaData", userData.toMap());
    }
}
