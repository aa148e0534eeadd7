package com.pridalio.android.pushsdk.enums;

/**
 * The type to indicate the push server zone.
 */
public enum ServiceZone {
    /**
     * Only names the zones; no server URL is tied to them here.
     */
    ALPHA,
    BETA,
    REAL
}
