/*
 * Holds this auth module's version string as a compile-time constant.
 */
package com.pridalio.android.gamebase.auth.ongame;

public class AuthVersion {
    public static final String VERSION = "2.5.0.2";
}
