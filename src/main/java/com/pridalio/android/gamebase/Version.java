package com.pridalio.android.gamebase;

/**
 * Holds the SDK version string.
 */
public class Version {
    /**
     * Gamebase SDK version
     */
    public static final String VERSION_NAME = "2.5.0.2";
}
