/*
 * Empty marker interface that callback types, such as TokenCallback, extend.
 */
package com.pridalio.android.gamebase.auth.callback;

public interface BaseCallback {
}
