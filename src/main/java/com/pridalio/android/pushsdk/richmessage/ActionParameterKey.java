package com.pridalio.android.pushsdk.richmessage;

/**
 * {@link NotificationAction}를 통해 전달할 파라미터의 Key를 정의한 열거형.<br>
 * Notification.Action을 Intent로 변환하여 전달할 때, Intent에 설정되는 파라미터입니다.<br>
 */
public enum ActionParameterKey {
    /**
     * {@link RemoteInput}에서 사용하는 입력 키입니다.<br>
     * Reply Action에서 사용자의 입력을 받기위해 사용합니다.
     */
    REPLY_INPUT_ID,
    /**
     * The enum constant's name is used as the Intent extra key, so renaming it changes the key.
     */
    URL
}
