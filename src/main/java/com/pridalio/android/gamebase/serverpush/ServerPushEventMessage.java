package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A server push event as given to the app: its type (e.g. "appKickout") and the push's result data.
 * toString() is the JSON form sent to Unity.
 */
public class ServerPushEventMessage extends ValueObject {
    public String type;
    public String data;

    /**
     * data is stored as given text and is not parsed here.
     */
    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
