package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * A state message for observers: its type (e.g. "heartbeat") and data. toString() is the JSON form sent to Unity.
 */
public class ObserverMessage extends ValueObject {
    public String type;
    public Map<String, Object> data;

    /**
     * The map is stored as given, so later changes by the caller show in this message.
     */
    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
