package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JSON text, org.json trees and plain Java maps and lists. The shared Gson
 * instances hold no per-call state, so every caller reuses them.
 */
public class JsonUtil {
    private static Gson gson = new Gson();
    private static Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Turns one org.json value into plain Java: JSONObject.NULL becomes null, objects become maps
     * and arrays become lists, recursing to any depth. Strings, numbers and booleans pass through
     * unchanged.
     */
    private static Object toJavaValue(Object object) throws JSONException {
        if (object == JSONObject.NULL) {
            return null;
        }
        if (object instanceof JSONObject) {
            return toMap((JSONObject) object);
        }
        if (object instanceof JSONArray) {
            return toList((JSONArray) object);
        }
        return object;
    }

    public static <T> T fromJson(@NonNull String jsonString, Class<T> clazz) {
        return gson.fromJson(jsonString, clazz);
    }

    public static <T> T fromJson(@NonNull String jsonString, Type typeOfT) {
        return gson.fromJson(jsonString, typeOfT);
    }

    /**
     * Verify that JSONObject is empty
     *
     * @param jsonObject JSONObject to be verified
     * @return The result of JSONObject being empty
     */
    public static boolean isEmptyObject(JSONObject jsonObject) {
        // names() returns null when the object has no keys, so a null here means empty. A null
        // jsonObject throws NullPointerException.
        return jsonObject.names() == null;
    }

    /**
     * JSONArray to List
     *
     * @param array JSONArray
     * @return List
     * @throws JSONException Thrown when data is wrong
     */
    @Deprecated
    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();

        // Unlike toList, this keeps JSONObject.NULL entries as that sentinel rather than turning
        // them into null.
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            }

            list.add(value);
        }

        return list;
    }

    /**
     * Map to JsonObject
     *
     * @param map Map
     * @return JsonObject
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static JSONObject jsonObjectFromMap(Map<String, Object> map) throws JSONException {
        // A null map gives a null result, and jsonStringFromMap then throws NullPointerException
        // when it calls toString on it.
        if (map == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObjectPutAll(jsonObject, map);

        return jsonObject;
    }

    /**
     * Add all elements of the Map to JSONObject
     *
     * @param jsonObject JSONObject
     * @param map        Map
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static void jsonObjectPutAll(JSONObject jsonObject, Map<String, Object> map) throws JSONException {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // putOpt skips an entry whose key or value is null, so null-valued entries are dropped
            // rather than stored as JSON null. Nested maps and lists become JSON as well.
            jsonObject.putOpt(entry.getKey(), toJSONObject(entry.getValue()));
        }
    }

    /**
     * JsonObject to Map
     *
     * @param jsonObject JSONObject
     * @return Map
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays are converted recursively. A JSON null stays as
            // JSONObject.NULL, unlike toMap, which maps it to null.
            Object value = jsonObject.get(key);

            if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            }

            map.put(key, value);
        }

        return map;
    }

    /**
     * Map to Json String
     *
     * @param map Map
     * @return Json String
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Deprecated
    public static String jsonStringFromMap(Map<String, Object> map) throws JSONException {
        return jsonObjectFromMap(map).toString();
    }

    /**
     * Object to JSONObject or JSONArray
     *
     * @param object Object
     * @return JSONObject or JSONArray
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings("unchecked")
    public static Object toJSONObject(Object object) throws JSONException {
        // Maps, map values and the items of an Iterable are converted recursively.
        if (object instanceof Map) {
            JSONObject jsonObject = new JSONObject();
            for (Object key : ((Map<Object, Object>) object).keySet()) {
                // Keys are stringified with toString, so a null key throws NullPointerException.
                // Two keys with equal strings overwrite each other, and the later one wins.
                jsonObject.put(key.toString(), toJSONObject(((Map<Object, Object>) object).get(key)));
            }
            return jsonObject;
        }

        if (object instanceof Iterable) {
            JSONArray jsonArray = new JSONArray();
            for (Object value : (Iterable<Object>) object) {
                jsonArray.put(toJSONObject(value));
            }
            return jsonArray;
        }

        // Anything that is neither a Map nor an Iterable, including null and arrays, is returned
        // unchanged.
        return object;
    }

    /**
     * Object to Json String
     *
     * @param object Object
     * @return Json String
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings("unchecked")
    public static String toJSONString(Object object) throws JSONException {
        final Object result = toJSONObject(object);
        // A null input gives null rather than the string "null". Any other scalar gives its own
        // toString.
        return result != null ? result.toString() : null;
    }

    /**
     * Returns the JSON representation of an object.
     *
     * @param obj The object that you want to display in JSON format
     * @return JSON string representation of a specific object
     */
    @SuppressWarnings("unchecked")
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Returns the pretty JSON representation of an object.
     *
     * @param obj The object that you want to display in JSON format
     * @return Pretty JSON string representation of a specific object
     */
    @SuppressWarnings("unchecked")
    public static String toJsonPretty(Object obj) {
        return prettyGson.toJson(obj);
    }

    /**
     * JSONArray to List
     *
     * @param array JSONArray
     * @return List
     * @throws JSONException Thrown when data is wrong
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJavaValue(array.get(i)));
        }
        return list;
    }

    /**
     * JSON string to Map
     *
     * @param jsonString JSON string
     * @return Map
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        // Throws JSONException when the string is not a JSON object, for example for "[1,2]" or an
        // empty string.
        return toMap(new JSONObject(jsonString));
    }

    /**
     * JsonObject to Map
     *
     * @param jsonObject JSONObject
     * @return Map
     * @throws JSONException Thrown when data is wrong
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null is stored as a Java null, so containsKey is true but get returns null.
            map.put(key, toJavaValue(jsonObject.get(key)));
        }

        return map;
    }
}
