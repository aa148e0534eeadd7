/*
 * Small JSON helpers that fall back instead of throwing on malformed input. parseJson turns
 * unparsable text into an empty object, and getMessageId returns an empty string when the text
 * cannot be parsed or has no messageId. toJavaValue converts parsed values into Maps and Lists.
 */
package com.pridalio.android.pushsdk.util;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JsonUtils {
    private JsonUtils() {
    }

    @NonNull
    public static String getMessageId(String s) {
        try {
            // getString also returns a number in its string form, e.g. 42 gives "42".
            return parseJson(s).getString("messageId");
        } catch (JSONException e) {
            return "";
        }
    }

    @NonNull
    public static JSONObject parseJson(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Turns a value read from a JSONObject into a plain Java value: JSONObject.NULL becomes null, a
     * JSONObject a Map and a JSONArray a List; strings, numbers and booleans stay as they are.
     */
    public static Object toJavaValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt gives JSONObject.NULL for an explicit null, which the recursive call maps to
                // null; e.g. {"a":[1,null]} becomes a map from a to the list [1, null]. HashMap
                // does not keep key order.
                map.put(key, toJavaValue(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJavaValue(array.opt(i)));
            }
            return list;
        }
        return value;
    }
}
