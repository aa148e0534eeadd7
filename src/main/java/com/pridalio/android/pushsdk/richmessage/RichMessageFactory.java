package com.pridalio.android.pushsdk.richmessage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RichMessage}를 생성합니다.
 */
public class RichMessageFactory {
    private static final String KEY_RICH_MESSAGE = "richMessage";

    private RichMessageFactory() {
    /* ignore */
    }

    /**
     * {@link Bundle}로 부터 RichMessage를 가져옵니다.
     *
     * @param bundle Notification과 연결된 key-value 쌍, 예를 들어 {@code Message.getData()}
     * @return {@link RichMessage} 객체
     */
    @Nullable
    public static RichMessage fromBundle(@NonNull Bundle bundle) {
        // No richMessage key means a plain message, returned as null rather than an empty
        // RichMessage.
        if (!bundle.containsKey(KEY_RICH_MESSAGE)) {
            return null;
        }
        // getString returns null for a non-string value, which the empty check then rejects.
        String rawJsonString = bundle.getString(KEY_RICH_MESSAGE);

        if (TextUtils.isEmpty(rawJsonString)) {
            return null;
        }

        // The value is JSON text nested as a string, so it is parsed a second time.
        try {
            return RichMessage.from(new JSONObject(rawJsonString));
        } catch (JSONException jsonException) {
            PushLogger.logError("richMessage in Bundle is invalid json", jsonException);
            return null;
        }
    }

    /**
     * 푸시 메시지를 담고 있는 JSON 문자열로 부터 {@link RichMessage}를 가져옵니다.
     *
     * @param jsonString {@code richMessage} 키를 포함한 JSON 문자열
     * @return {@link RichMessage} 객체
     */
    @Nullable
    public static RichMessage fromJsonString(@NonNull String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException jsonException) {
            PushLogger.logError("input string is invalid json", jsonException);
            return null;
        }

        // Unlike RichMessage.from, all three factory methods return null when the key is absent.
        if (!jsonObject.has(KEY_RICH_MESSAGE)) {
            return null;
        }

        // optString also stringifies a nested object, so richMessage may be a JSON string or an
        // object.
        String rawJsonString = jsonObject.optString(KEY_RICH_MESSAGE);
        if (TextUtils.isEmpty(rawJsonString)) {
            return null;
        }

        try {
            return RichMessage.from(new JSONObject(rawJsonString));
        } catch (JSONException jsonException) {
            PushLogger.logError("richMessage in String is invalid json", jsonException);
        }

        return null;
    }

    /**
     * {@link Map}으로 부터 {@link RichMessage} 객체를 가져옵니다.
     *
     * @param rawData {@link Map} 객체
     * @return {@link RichMessage} 객체
     */
    @Nullable
    public static RichMessage fromMap(@NonNull Map<String, String> rawData) {
        if (!rawData.containsKey(KEY_RICH_MESSAGE)) {
            return null;
        }
        // Same rules as fromBundle, applied to a string map.
        String rawJsonString = rawData.get(KEY_RICH_MESSAGE);

        if (TextUtils.isEmpty(rawJsonString)) {
            return null;
        }

        try {
            return RichMessage.from(new JSONObject(rawJsonString));
        } catch (JSONException jsonException) {
            PushLogger.logError("richMessage in Map<String, String> is invalid json", jsonException);
            return null;
        }
    }
}
