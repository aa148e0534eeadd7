package com.pridalio.android.gamebase.unityplugin.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An answer to Unity: the request's scheme and handle, the error as its JSON text (absent on
 * success) and the data.
 */
public class NativeMessage extends ValueObject {
    public String scheme;
    public int handle;
    public String gamebaseError;
    public String jsonData;
    public String extraData;

    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        // The error is nested as JSON text, so Unity reads it as a string field. It is null on
        // success.
        this.gamebaseError = error != null ? error.toJsonString() : null;
        this.jsonData = jsonData;
        this.extraData = extraData;
    }
}
