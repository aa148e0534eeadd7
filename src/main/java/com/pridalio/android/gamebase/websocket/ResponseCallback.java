/*
 * Gets one request's outcome: a response with a null error, or a null response with an error.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.c.Session;

public interface ResponseCallback {
    void onResponse(@NonNull Session socket, @Nullable ApiResponse response, @Nullable GamebaseException error);
}
