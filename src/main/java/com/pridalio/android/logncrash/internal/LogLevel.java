package com.pridalio.android.logncrash.internal;

/**
 * Level of a log event, from DEBUG (lowest) to FATAL. The name is sent as the event's logLevel.
 */
public enum LogLevel {
    /**
     * Values rise with severity, so getValue can order levels.
     */
    DEBUG(0), INFO(1), WARN(2), ERROR(3), FATAL(4);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
