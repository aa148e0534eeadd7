package com.pridalio.android.pushsdk.richmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import org.json.JSONObject;

/**
 * 버튼과 관련된 메시지 객체를 정의한 클래스입니다.<br>
 * {@code richMessage}의 {@code buttons}를 정의합니다.
 */
public class ButtonInfo {

    /**
     * 버튼의 이름을 설정하거나 가져옵니다.
     */
    private String name;

    /**
     * 버튼의 유형을 설정하거나 가져옵니다.
     */
    private ButtonType buttonType;

    /**
     * 버튼을 클릭할 때 실행할 링크를 설정하거나 가져옵니다.<br>
     * 웹링크, 앱의 딥링크를 설정할 수 있습니다.
     */
    private String link;

    /**
     * 버튼이 {@link ButtonType#REPLY} 유형일 때, 사용자에게 표시할 문자열을 설정하거나 가져옵니다.
     */
    private String replyHint;


    public ButtonInfo(String name, ButtonType buttonType, String link, String replyHint) {
        this.name = name;
        this.buttonType = buttonType;
        this.link = link;
        this.replyHint = replyHint;
    }

    public enum ButtonType {
        UNKNOWN,
        /**
         * 입력창을 출력해 답장을 입력받은 후, callback을 수행하는 버튼입니다.
         */
        REPLY,
        /**
         * 앱을 실행하고 앱의 링크를 전달합니다.
         */
        OPEN_APP, // open the app and deeplink
        /**
         * 브라우저를 통해 URL을 전달합니다.
         */
        OPEN_URL, // open browser with weblink
        /**
         * 알림창을 닫고 별도의 액션을 수행하지 않습니다.
         */
        DISMISS; // dismiss the notification

        /**
         * 문자열로 부터 ButtonType을 가져옵니다.<br>
         * 문자열이 null이거나 정의되지 않은 값인 경우, {@link ButtonType#UNKNOWN}이 반환됩니다.
         *
         * @param typeString 설정할 문자열
         * @return 문자열이 변환된 인스턴스
         */
        @NonNull
        public static ButtonType parse(@Nullable String typeString) {
            // An empty or null string is logged and falls through to UNKNOWN instead of reaching
            // valueOf, which would throw on null.
            if (TextUtils.isEmpty(typeString)) {
                PushLogger.logErrorMessage("richMessage.buttons.buttonType MUST NOT be null or empty");
            } else {
                try {
                    // Matching is exact and case-sensitive: "REPLY" parses, "reply" becomes
                    // UNKNOWN.
                    return valueOf(typeString);
                } catch (IllegalArgumentException e) {
                    PushLogger.logError("Invalid richMessage.buttons.buttonType=" + typeString, e);
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * {@link JSONObject}을 파싱해 {@link ButtonInfo} 객체를 생성합니다.
     *
     * @param jsonObject JSON Object
     * @return 생성된 {@link ButtonInfo} 객체
     */
    @Nullable
    public static ButtonInfo from(JSONObject jsonObject) {
        // optString returns "" for missing keys, so absent fields become empty strings, not null.
        String name = jsonObject.optString("name");
        ButtonType buttonType = ButtonType.parse(jsonObject.optString("buttonType"));
        String link = jsonObject.optString("link");
        String replyHint = jsonObject.optString("hint");

        // A button needs a name and a known type; link and hint may stay empty.
        if (TextUtils.isEmpty(name)) {
            PushLogger.logErrorMessage("button.name is invalid : " + name);
            return null;
        }

        // An unknown type drops the button, so callers must expect null from this method.
        if (buttonType == ButtonType.UNKNOWN) {
            PushLogger.logErrorMessage("button.buttonType is unknown");
            return null;
        }

        return new ButtonInfo(name, buttonType, link, replyHint);
    }

    /**
     * 버튼의 유형을 가져옵니다.
     *
     * @return 버튼 유형
     */
    public ButtonType getButtonType() {
        return this.buttonType;
    }

    /**
     * 버튼을 클릭할 때 실행할 링크를 가져옵니다.<br>
     * 웹링크, 앱의 딥링크를 설정할 수 있습니다.
     *
     * @return link
     */
    public String getLink() {
        return this.link;
    }

    /**
     * 버튼의 이름을 가져옵니다.
     *
     * @return 버튼 이름
     */
    public String getName() {
        return this.name;
    }

    /**
     * 버튼이 {@link ButtonType#REPLY} 유형일 때, 사용자에게 표시되는 문자열입니다.
     *
     * @return reply hint
     */
    public String getReplyHint() {
        return this.replyHint;
    }

    void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    void setLink(String link) {
        this.link = link;
    }

    void setName(String name) {
        this.name = name;
    }

    void setReplyHint(String replyHint) {
        this.replyHint = replyHint;
    }

    @Override
    public String toString() {
        return "ButtonInfo(name=" + this.getName() + ", buttonType=" + this.getButtonType() + ", link=" + this.getLink() + ", replyHint=" + this.getReplyHint() + ")";
    }
}
