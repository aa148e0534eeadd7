package com.pridalio.android.pushsdk;

/**
 * Class to inquire SDK version
 */
public final class SdkVersion {

    /**
     * Notice of SDK version
     */
    public static final String VERSION = "1.7.0";
}
