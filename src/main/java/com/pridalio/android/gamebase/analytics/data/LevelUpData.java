package com.pridalio.android.gamebase.analytics.data;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 유저 분석을 위해 저장하는 데이터
 */
public final class LevelUpData {
    public static final String TAG = "LevelUpData";

    /**
     * 유저의 레벨 정보
     */
    public int userLevel;

    /**
     * 레벨업한 시간
     */
    public long levelUpTime;

    /**
     * levelUpTime이 0보다 작으면 경고 로그를 남깁니다.
     *
     * @param userLevel   레벨 정보
     * @param levelUpTime 레벨업한 시간
     */
    public LevelUpData(int userLevel, long levelUpTime) {
        this.userLevel = userLevel;
        this.levelUpTime = levelUpTime;

        // A negative time is only logged; the value is still kept and sent.
        if (levelUpTime < 0) {
            Logger.w(TAG, "levelUpTime should be positive value.");
        }
    }

    /**
     * @return LevelUp 데이터의 내용을 {@link Map}형태로 리턴합니다.
     */
    @NonNull
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userLevel", userLevel);
        map.put("levelUpTime", levelUpTime);

        return map;
    }

    @Override
    public String toString() {
        return "" + toMap().toString();
    }
}
