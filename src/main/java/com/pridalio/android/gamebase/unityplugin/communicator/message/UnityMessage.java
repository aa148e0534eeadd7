package com.pridalio.android.gamebase.unityplugin.communicator.message;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A request from Unity: the scheme names the delegate, handle and the game object / method name
 * where an async answer goes; jsonData holds the request's own data (itself JSON text).
 */
public class UnityMessage extends ValueObject {
    public String scheme;
    /**
     * The handle ties an async answer to its request and is echoed back in NativeMessage.
     */
    public int handle;
    public String gameObjectName;
    public String responseMethodName;
    public String jsonData;
}
