package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Told the launching status that a poll returned.
 */
public interface LaunchingStatusUpdateListener {
    /**
     * Runs once per poll, with that poll's status.
     */
    void onUpdate(LaunchingStatus status);
}
