package com.pridalio.android.pushsdk.richmessage;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import org.json.JSONObject;

/**
 * 그룹과 관련된 메시지 객체를 정의한 클래스입니다.<br>
 * {@code richMessage}의 {@code group}을 정의합니다.
 */
public class GroupInfo {
    /**
     * 알림의 그룹 키를 설정하거나 가져옵니다.
     */
    private String key;
    /**
     * 그룹의 개수가 2개 이상일 때 표시되는 설명을 설정하거나 가져옵니다.
     */
    private String description;

    public GroupInfo(String key, String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * {@link JSONObject}에 정의된 {@code richMessage}를 분석해 {@link GroupInfo} 객체를 생성합니다.
     *
     * @param jsonObject JSON Object
     * @return 생성된 {@link GroupInfo} 객체
     */
    @Nullable
    public static GroupInfo from(JSONObject jsonObject) {
        // optString never yields null for a missing key, so the later null check only guards an
        // explicit null value.
        String key = jsonObject.optString("key");
        String description = jsonObject.optString("description");

        // A group without a key is dropped entirely; an empty description is allowed.
        if (TextUtils.isEmpty(key)) {
            PushLogger.logErrorMessage("group.key is invalid : " + key);
            return null;
        }
        if (description == null) {
            description = "";
        }

        return new GroupInfo(key, description);
    }

    /**
     * 그룹의 개수가 2개 이상일 때 표시되는 설명을 가져옵니다.
     *
     * @return 설명
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * 알림의 그룹 키를 가져옵니다.
     *
     * @return 그룹 키
     */
    public String getKey() {
        return this.key;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "GroupInfo(key=" + this.getKey() + ", description=" + this.getDescription() + ")";
    }
}
