package com.pridalio.android.gamebase.analytics.data;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 유저 분석을 위해 저장하는 데이터
 */
public final class GameUserData {

    /**
     * 유저의 레벨 정보
     */
    public int userLevel;

    /**
     * 유저의 소속 채널 정보
     */
    public String channelId;

    /**
     * 유저의 캐릭터 정보
     */
    public String characterId;

    /**
     * 유저의 클래스 정보
     */
    public String classId;

    /**
     * 레벨 정보를 가지고 GameUserData를 생성합니다.
     * @param userLevel 유저의 레벨 정보
     */
    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * 인자로 받은 {@link GameUserData}로 merge
     *
     * @param newData GameUserData
     */
    public void mergeWith(GameUserData newData) {
        // userLevel is always overwritten, while the id fields are overwritten only when the new
        // value is non-null, so a null never clears a stored id.
        this.userLevel = newData.userLevel;

        if (newData.channelId != null) {
            this.channelId = newData.channelId;
        }

        if (newData.characterId != null) {
            this.characterId = newData.characterId;
        }

        if (newData.classId != null) {
            this.classId = newData.classId;
        }
    }

    /**
     * @return GameUserData의 내용을 {@link Map}형태로 리턴합니다.
     */
    @NonNull
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userLevel", userLevel);

        // A null or empty id is left out of the map rather than sent as an empty value.
        if (channelId != null && !channelId.isEmpty()) {
            map.put("channelId", channelId);
        }

        if (characterId != null && !characterId.isEmpty()) {
            map.put("characterId", characterId);
        }

        if (classId != null && !classId.isEmpty()) {
            map.put("classId", classId);
        }

        return map;
    }
}
