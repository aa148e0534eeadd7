package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.b.BooleanListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK debug flag (Gamebase.setDebugMode / isDebugMode), mirrors it into GamebaseSystemInfo and
 * tells its listeners (the log policy) on each change.
 */
final class SdkEnabledManager implements LaunchingListener {

    private final List<BooleanListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile, so isDebugMode sees the latest flag from any thread.
     */
    private volatile boolean debugMode;

    SdkEnabledManager() {
    }

    void addListener(BooleanListener listener) {
        // No null or repeat check here; a listener added twice is told twice.
        listeners.add(listener);
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        GamebaseSystemInfo.getInstance().setDebugMode(debugMode);
        // Every listener is told on every call, even when the flag did not change.
        for (BooleanListener listener : listeners) {
            listener.onResult(debugMode);
        }
    }

    boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        // The launching information carries nothing for the debug flag; the log policy reads its part.
    }
}
