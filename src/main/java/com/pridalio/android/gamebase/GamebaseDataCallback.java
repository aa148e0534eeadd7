package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of an operation with data; a null exception means success.
 */
public interface GamebaseDataCallback<T> {
    /**
     * Data can come with a non-null exception too, so check the exception first.
     */
    void onCallback(T data, GamebaseException exception);
}
