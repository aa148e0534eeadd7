package com.pridalio.android.pushsdk.richmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 확장된 Push 메세지의 상세 정보를 요약한 객체입니다.
 */
public class RichMessage {

    private MediaInfo media;

    private LargeIconInfo largeIcon;

    private GroupInfo group;

    private List<ButtonInfo> buttons;

    /**
     * {@link JSONObject} 객체로 부터 {@link RichMessage}를 생성합니다.
     *
     * @param jsonObject {@link JSONObject} 객체
     * @return RichMessage
     */
    @NonNull
    public static RichMessage from(@Nullable JSONObject jsonObject) {
        // Never returns null: a null input gives an instance with every field null.
        RichMessage richMessage = new RichMessage();

        if (jsonObject == null) {
            return richMessage;
        }

        if (jsonObject.has("media")) {
            // optJSONObject yields null when the value is not an object.
            MediaInfo media = MediaInfo.from(jsonObject.optJSONObject("media"));
            if (media != null) {
                richMessage.media = media;
            }
        }

        if (jsonObject.has("buttons")) {
            // optJSONArray yields null when "buttons" is not an array, which gives no buttons.
            JSONArray array = jsonObject.optJSONArray("buttons");
            int length = array == null ? 0 : array.length();

            richMessage.buttons = new ArrayList<ButtonInfo>();
            for (int i = 0; i < length; i++) {
                // Invalid buttons are added as null, so the list can hold null entries and keeps
                // its original indices.
                richMessage.buttons.add(ButtonInfo.from(array.optJSONObject(i)));
            }
        }

        // Parsed independently of media and buttons; a bad group leaves only the group field null.
        if (jsonObject.has("group")) {
            GroupInfo group = GroupInfo.from(jsonObject.optJSONObject("group"));
            if (group != null) {
                richMessage.group = group;
            }
        }

        if (jsonObject.has("largeIcon")) {
            LargeIconInfo largeIcon = LargeIconInfo.from(jsonObject.optJSONObject("largeIcon"));
            if (largeIcon != null) {
                richMessage.largeIcon = largeIcon;
            }
        }

        return richMessage;
    }

    /**
     * 버튼과 관련된 정보가 정의된 리스트를 가져옵니다.
     *
     * @return 버튼 정보 리스트
     * @see ButtonInfo
     */
    public List<ButtonInfo> getButtons() {
        return this.buttons;
    }

    /**
     * 메시지와 그룹화된 알림 그룹을 가져옵니다.
     *
     * @return 그룹에 대한 정보
     * @see GroupInfo
     */
    public GroupInfo getGroup() {
        return this.group;
    }
    /**
     * 알림의 좌측에 출력할 큰 아이콘을 가져옵니다.<br>
     * 로컬 파일 혹은 리모트 웹주소를 설정할 수 있습니다.
     *
     * @return 아이콘에 대한 정보
     * @see LargeIconInfo
     */
    public LargeIconInfo getLargeIcon() {
        return this.largeIcon;
    }

    /**
     * 알림 영역에 추가될 미디어 정보를 가져옵니다.
     *
     * @return 미디어에 대한 정보
     * @see MediaInfo
     */
    public MediaInfo getMedia() {
        return this.media;
    }

    void setButtons(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    void setGroup(GroupInfo group) {
        this.group = group;
    }

    void setLargeIcon(LargeIconInfo largeIcon) {
        this.largeIcon = largeIcon;
    }

    void setMedia(MediaInfo media) {
        this.media = media;
    }

    @Override
    public String toString() {
        return "RichMessage(media=" + this.getMedia() + ", largeIcon=" + this.getLargeIcon() + ", group=" + this.getGroup() + ", buttons=" + this.getButtons() + ")";
    }

}
