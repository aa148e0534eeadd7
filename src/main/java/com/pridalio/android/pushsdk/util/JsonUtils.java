package com.pridalio.android.pushsdk.util;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Returns "" when the text is not JSON or has no messageId.
     */
    @NonNull
    public static String getMessageId(String s) {
        try {
            return parseJson(s).getString("messageId");
        } catch (JSONException e) {
            return "";
        }
    }

    @NonNull
    public static JSONObject parseJson(String s) {
        // Invalid JSON yields an empty object instead of an exception.
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
