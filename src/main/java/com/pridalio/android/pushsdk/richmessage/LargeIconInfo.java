package com.pridalio.android.pushsdk.richmessage;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import org.json.JSONObject;

/**
 * 큰 아이콘과 관련된 메시지 객체를 정의한 클래스입니다.<br>
 * {@code richMessage}의 {@code largeIcon}을 정의합니다.
 */
public class LargeIconInfo {
    /**
     * 큰 아이콘의 소스를 설정하거나 가져옵니다.<br>
     * {@link SourceType}을 통해, 앱 내부의 JPEG/PNG 혹은 웹주소의 이미지를 설정할 수 있습니다.
     */
    private String source;
    /**
     * 큰 아이콘의 소스의 종류를 설정하거나 가져옵니다.<br>
     * {@link SourceType}을 통해, 앱 내부의 JPEG/PNG 혹은 웹주소의 이미지를 설정할 수 있습니다.
     */
    private SourceType sourceType;

    public LargeIconInfo(String source, SourceType sourceType) {
        this.source = source;
        this.sourceType = sourceType;
    }

    /**
     * {@link JSONObject}에 정의된 {@code richMessage}를 분석해 {@link LargeIconInfo} 객체를 생성합니다.
     *
     * @param jsonObject JSON Object
     * @return 생성된 {@link LargeIconInfo} 객체
     */
    public static LargeIconInfo from(JSONObject jsonObject) {
        // A missing or unparseable sourceType falls back to LOCAL, so only the source decides
        // validity.
        String source = jsonObject.optString("source");
        SourceType sourceType = SourceType.parse(jsonObject.optString("sourceType"));

        // The log text says media.source although this parses largeIcon.
        if (TextUtils.isEmpty(source)) {
            PushLogger.logErrorMessage("media.source is invalid : " + source);
            return null;
        }
        return new LargeIconInfo(source, sourceType);
    }

    /**
     * 큰 아이콘의 소스를 가져옵니다.
     *
     * @return 소스
     */
    public String getSource() {
        return this.source;
    }

    /**
     * 큰 아이콘 리소스의 종류를 가져옵니다.<br>
     * {@link SourceType#REMOTE}인 경우, 비트맵 이미지를 불러오기 위한 별도의 스레드가 필요합니다.
     *
     * @return 미디어 리소스의 종류
     */
    public SourceType getSourceType() {
        return this.sourceType;
    }

    void setSource(String source) {
        this.source = source;
    }

    void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public String toString() {
        return "LargeIconInfo(source=" + this.getSource() + ", sourceType=" + this.getSourceType() + ")";
    }
}
