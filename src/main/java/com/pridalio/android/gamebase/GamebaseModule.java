package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingListener;

/**
 * A Gamebase module that is configured from the launching information.
 */
abstract class GamebaseModule implements LaunchingListener {
    /**
     * Re-declared abstract, so every module must handle each new launching information itself.
     */
    @Override
    public abstract void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo);
}
