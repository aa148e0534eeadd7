package com.pridalio.android.gamebase.auth.ongame.c;

/**
 * Picks the fallback base URL when none is given.
 */
public enum EnvType {
    /**
     * 알파 서버
     */
    ALPHA,

    /**
     * 리얼 서버
     */
    REAL,
}
