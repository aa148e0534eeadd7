package com.pridalio.android.gamebase.launching.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Told each time new launching information has been fetched.
 */
public interface LaunchingListener {
    /**
     * The annotation promises a non-null launchingInfo.
     */
    void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo);
}
