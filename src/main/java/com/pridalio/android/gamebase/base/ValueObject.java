package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Base class for data objects whose toString is their Gson JSON form.
 */
public class ValueObject {
    /**
     * Create an object from a JSON string.
     *
     * @param jsonString JSON string
     * @param clazz the type of the desired object
     * @param <T> the type of the desired object
     * @return an object of type T from the string.
     */
    public static <T> T fromJson(@NonNull String jsonString, Class<T> clazz) {
        return JsonUtil.fromJson(jsonString, clazz);
    }

    /**
     * Create an object from a JSON string.
     * <p>
     * This method is useful if the specified object is a generic type. To create object of generic
     * class, {@link com.google.gson.reflect.TypeToken} can be used like this:
     * </p>
     * <pre class="prettyprint">
     * Type collectionType = new TypeToken&lt;T&lt;E&gt;&gt;(){}.getType();
     * </pre>
     *
     * @param jsonString JSON string
     * @param typeOfT The specific genericized type of src. You can obtain this type by using the
     *                {@link com.google.gson.reflect.TypeToken}.get() and
     *                {@link com.google.gson.reflect.TypeToken#getType()} methods to get the
     *                type literal for the specified type.
     * @param <T> the type of the desired object
     * @return an object of type T from the string.
     */
    public static <T> T fromJson(@NonNull String jsonString, Type typeOfT) {
        return JsonUtil.fromJson(jsonString, typeOfT);
    }

    /**
     * Create an object from a JSONObject.
     *
     * @param jsonObject JSONObject
     * @param clazz the type of the desired object
     * @param <T> the type of the desired object
     * @return an object of type T from the JSONObject.
     */
    public static <T> T fromJson(@NonNull JSONObject jsonObject, Class<T> clazz) {
        // Round-trips through JSON text so Gson can map the fields. A null jsonObject throws
        // NullPointerException.
        return fromJson(jsonObject.toString(), clazz);
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    public String toPrettyJsonString() {
        return JsonUtil.toJsonPretty(this);
    }

    @Override
    public String toString() {
        // toString serializes every field through Gson, so cyclic references between objects cause
        // unbounded recursion.
        return toJsonString();
    }
}
