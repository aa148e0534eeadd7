package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Launching status of the app: 2xx lets the game be played, 3xx and 500 block it (see LaunchingStatusPopup).
 */
public class LaunchingStatus extends ValueObject {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPlayable() {
        // Playable means 200..299 inclusive: 200 plays, while 303 and 500 do not.
        return code >= 200 && code < 300;
    }
}
