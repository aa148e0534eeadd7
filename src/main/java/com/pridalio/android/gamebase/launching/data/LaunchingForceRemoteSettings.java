package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings the console forces on the client (launching.tcgbClient.forceRemoteSettings).
 */
public class LaunchingForceRemoteSettings extends ValueObject {
    /**
     * Null when the reply has no log object, so callers must check it before calling getPolicy.
     */
    private Log log;

    public Log getLog() {
        return log;
    }

    public static class Log extends ValueObject {
        /** One of the SwitchMode names ON, OFF, SDK. */
        private String policy;

        public String getPolicy() {
            return policy;
        }
    }
}
