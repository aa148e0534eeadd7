package com.pridalio.android.pushsdk.richmessage;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import org.json.JSONObject;

/**
 * 미디어와 관련된 메시지 객체를 정의한 클래스입니다.<br>
 * {@code richMessage}의 {@code media}을 정의합니다.
 */
public class MediaInfo {
    /**
     * 확장이 가능한 즉, contract/expand 상태로 전환이 가능한 미디어의 종류를 가져옵니다.
     */
    private String mediaType;
    /**
     * 미디어 리소스의 종류를 설정하거나 가져옵니다.<br>
     * 앱 내부의 리소스는 동영상/PNG/JPEG 등을 지원하지만, 웹주소의 리소스는 PNG/JPEG만 사용 가능합니다.<br>
     * <br>
     * {@link SourceType#REMOTE}인 경우, 비트맵 이미지를 불러오기 위한 별도의 스레드가 필요합니다.
     */
    private SourceType sourceType;
    /**
     * 미디어가 확장 가능한 설정인지 설정하거나 가져옵니다.
     */
    private boolean isExpandable;
    /**
     * 미디어의 리소스를 설정하거나 가져옵니다.
     */
    private String source;

    public MediaInfo(String mediaType, SourceType sourceType, boolean isExpandable, String source) {
        this.mediaType = mediaType;
        this.sourceType = sourceType;
        this.isExpandable = isExpandable;
        this.source = source;
    }

    /**
     * {@link JSONObject}에 정의된 {@code richMessage}를 분석해 {@link MediaInfo} 객체를 생성합니다.
     *
     * @param jsonObject JSON Object
     * @return 생성된 {@link MediaInfo} 객체
     */
    @Nullable
    public static MediaInfo from(JSONObject jsonObject) {
        // Only source is required; mediaType may be empty and expandable defaults to false when
        // absent.
        String mediaType = jsonObject.optString("mediaType");
        SourceType sourceType = SourceType.parse(jsonObject.optString("sourceType"));
        boolean isExpandable = jsonObject.optBoolean("expandable");
        String source = jsonObject.optString("source");

        // Without a source there is nothing to show, so the whole media entry is dropped.
        if (TextUtils.isEmpty(source)) {
            PushLogger.logErrorMessage("media.source is invalid : " + source);
            return null;
        }
        return new MediaInfo(mediaType, sourceType, isExpandable, source);
    }

    /**
     * 확장이 가능한 즉, contract/expand 상태로 전환이 가능한 미디어의 종류를 가져옵니다.
     *
     * @return 확장 타입 혹은 null
     */
    public String getMediaType() {
        return this.mediaType;
    }

    /**
     * 미디어의 리소스를 가져옵니다.<br>
     * {@link SourceType#LOCAL}인 경우, 앱 내부의 파일명이 설정됩니다.
     *
     * @return 파일명 혹은 URL
     */
    public String getSource() {
        return this.source;
    }

    /**
     * 미디어 리소스가 정의된 위치를 가져옵니다.<br>
     * 앱 내부의 리소스는 동영상/PNG/JPEG 등을 지원하지만, 웹주소의 리소스는 PNG/JPEG만 사용 가능합니다.<br>
     * <br>
     * {@link SourceType#REMOTE}인 경우, 비트맵 이미지를 불러오기 위한 별도의 스레드가 필요합니다.
     *
     * @return 미디어 리소스의 종류
     */
    public SourceType getSourceType() {
        return this.sourceType;
    }

    /**
     * 미디어가 확장이 가능한 설정인지 가져옵니다.
     *
     * @return 확장 타입 포함 여부
     */
    public boolean isExpandable() {
        return this.isExpandable;
    }

    void setExpandable(boolean isExpandable) {
        this.isExpandable = isExpandable;
    }

    void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    void setSource(String source) {
        this.source = source;
    }

    void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public String toString() {
        return "MediaInfo(mediaType=" + this.getMediaType() + ", sourceType=" + this.getSourceType() + ", isExpandable=" + this.isExpandable() + ", source=" + this.getSource() + ")";
    }
}
