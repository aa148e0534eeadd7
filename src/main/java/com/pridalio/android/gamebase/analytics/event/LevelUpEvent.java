/*
 * Builds the setUserMeta request for a level-up. The user data map comes first, then userLevel and
 * levelUpTime from LevelUpData are written over it. For example, user data level 5 and level-up
 * level 6 give a payload userLevel of 6.
 */
package com.pridalio.android.gamebase.analytics.event;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;

import java.util.Map;

/**
 * 레벨업 유저 분석을 위한 Payload
 */
public final class LevelUpEvent extends SetUserMetaEvent {

    /**
     * @param levelUp {@link LevelUpData}
     * @param userData {@link GameUserData}
     * @param params  {@link EventParams}
     */
    public LevelUpEvent(@NonNull LevelUpData levelUp, @NonNull GameUserData userData, @NonNull EventParams params) {
        super(params);
        addPayload("userMetaData", buildUserMeta(levelUp, userData));
    }

    private Map<String, Object> buildUserMeta(@NonNull LevelUpData levelUp, @NonNull GameUserData userData) {
        Map<String, Object> userMeta = userData.toMap();
        userMeta.put("userLevel", levelUp.userLevel);
        userMeta.put("levelUpTime", levelUp.levelUpTime);
        return userMeta;
    }
}
