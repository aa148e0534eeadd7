package com.pridalio.android.logncrash.internal;

/**
 * Holds whether locale information is to be collected.
 */
final class FlagStore {
    /**
     * Starts true; nothing in this class ever sets it to false.
     */
    private boolean enabled = true;

    boolean isEnabled() {
        return enabled;
    }
}
