/*
 * Reports a GamebaseException together with the Session it came from.
 */
package com.pridalio.android.gamebase.base.c;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface ErrorCallback {
    void onError(Session s, GamebaseException e);
}
