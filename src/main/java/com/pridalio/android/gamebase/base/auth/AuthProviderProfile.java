/*
 * Wraps a provider's user profile as a string-keyed attribute map, with subclasses supplying
 * getUserId. Attributes come from a given map, from any object converted through a Gson round
 * trip, or from an empty map, and put, get and putAll then read and write that one map.
 * toJsonString nests the attributes under "information", while toJsonStringWithFlat serializes
 * them directly.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 각 IdP SDK 별로 사용자 정보를 제공하는 형식이 다르기 때문에 generic type으로 캡슐화한다.
 */
public abstract class AuthProviderProfile {

    public final Map<String ,Object> attributes;

    abstract public String getUserId();

    /**
     * Keeps the caller's map itself, so later put and putAll calls write into it.
     */
    public AuthProviderProfile(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public AuthProviderProfile(@NonNull Object object) {
        Map<String, Object> rawMap;
        try {
            Gson gson = new GsonBuilder().create();
            // Serializes the object's fields to JSON and parses that back as an untyped Map, in
            // which Gson yields numbers as Double. Any failure falls back to an empty map, so
            // attributes is not null on this path.
            rawMap = gson.fromJson(gson.toJson(object), Map.class);
        } catch (Exception e) {
            rawMap = new HashMap<>();
            Logger.e("AuthProviderProfile", "Exception occured when parsing the object with json.\n" + e.toString());
        }

        this.attributes = rawMap;
    }

    public AuthProviderProfile() {
        attributes = new HashMap<>();
    }

    public void put(String key, Object value) {
        attributes.put(key, value);
    }

    public Object get(String key) {
        return attributes.get(key);
    }

    public void putAll(Map<String, Object> profile) {
        attributes.putAll(profile);
    }

    public String toJsonString() {
        if (attributes == null) return null;

        // Output shape is {"information": {...attributes...}}; a JSONException while converting
        // yields null.
        Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>() {
            {
                put("information", attributes);
            }
        };
        
        try {
            return JsonUtil.toJSONString(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonStringWithFlat() {
        try {
            return JsonUtil.toJSONString(attributes);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        if (attributes == null) {
            return null;
        } else {
            return attributes.toString();
        }
    }
}
