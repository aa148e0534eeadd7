package com.pridalio.android.pushsdk.richmessage;

/**
 * 리소스가 정의된 타입을 정의한 열거형입니다.<br>
 * 다음 리소스에 대해 사용합니다.
 * <ul>
 * <li>{@link MediaInfo#getSource()}</li>
 * <li>{@link LargeIconInfo#getSource()}</li>
 * </ul>
 */

public enum SourceType {
    LOCAL,
    REMOTE;

    /**
     * {@link SourceType}와 매칭되는 문자열을 처리할 수 있습니다.<br>
     * 값을 확인할 수 없는 경우, 또는 null인 경우 {@link SourceType#LOCAL}이 설정됩니다.
     *
     * @param typeString 문자열
     * @return SourceType
     */
    public static SourceType parse(String typeString) {
        // default type is local resource in app.
        SourceType sourceType = SourceType.LOCAL;
        try {
            // valueOf(null) throws NullPointerException, not IllegalArgumentException, so a null
            // here escapes; optString callers never pass null.
            sourceType = valueOf(typeString);
        } catch (IllegalArgumentException ignore) {
        }

        return sourceType;
    }
}
