package com.pridalio.android.gamebase.persistence;

/**
 * 데이터 영속성
 */
public class PersistenceType {

    /**
     * 영구적
     */
    public static final String PERMANENT = "PERMANENT";

    /**
     * 임시적
     */
    public static final String TEMPORARY = "TEMPORARY";
}
