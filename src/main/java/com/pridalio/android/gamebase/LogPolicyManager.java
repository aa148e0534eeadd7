/*
 * Two inputs decide one log level: onResult stores the debug flag and onLaunchingInfo the console
 * policy, and both then call apply, which recomputes from the pair, so the order of the two calls
 * does not matter. Both are synchronized so apply reads a matching pair.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.b.BooleanListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingListener;
import com.pridalio.android.gamebase.mode.SwitchMode;

/**
 * Sets Logger's level from the console's log policy (launching tcgbClient.forceRemoteSettings.log.policy)
 * and the SDK debug flag: ON logs everything, OFF only warnings and errors, SDK follows the debug flag.
 */
final class LogPolicyManager implements BooleanListener, LaunchingListener {

    /**
     * Starts as SDK, so before any launching info the debug flag alone decides.
     */
    private SwitchMode policy = SwitchMode.SDK;
    private boolean debugMode;

    LogPolicyManager() {
    }

    /** The debug flag changed (SdkEnabledManager). */
    @Override
    public synchronized void onResult(boolean debugMode) {
        this.debugMode = debugMode;
        apply();
    }

    @Override
    public synchronized void onLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        LaunchingForceRemoteSettings settings = launchingInfo.getTcgbClient() != null
                ? launchingInfo.getTcgbClient().getForceRemoteSettings() : null;
        // Missing settings keep the previous policy; valueOf is case-sensitive, so "on" is logged
        // as unknown and the previous policy stays.
        if (settings != null && settings.getLog() != null && settings.getLog().getPolicy() != null) {
            try {
                policy = SwitchMode.valueOf(settings.getLog().getPolicy());
            } catch (IllegalArgumentException e) {
                Logger.w("LogPolicyManager", "Unknown log policy: " + settings.getLog().getPolicy());
            }
        }
        apply();
    }

    private void apply() {
        // Example: SDK with debug off gives WARN, SDK with debug on gives VERBOSE, ON gives
        // VERBOSE whatever the flag.
        boolean verbose = policy == SwitchMode.ON || (policy == SwitchMode.SDK && debugMode);
        Logger.setLogLevel(verbose ? Logger.VERBOSE : Logger.WARN);
    }
}
