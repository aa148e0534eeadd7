/*
 * Callback interface that delivers a single boolean result to its caller.
 */
package com.pridalio.android.gamebase.base.b;

public interface BooleanListener {
    void onResult(boolean result);
}
