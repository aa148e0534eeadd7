package com.pridalio.android.gamebase.auth.facebook;

/**
 * 페이스북 어댑터의 버전을 관리하는 클래스입니다.
 */
public class FacebookAdapterVersion {
    /**
     * 페이스북 어댑터 버전
     */
    public static final String ADAPTER_VERSION = "2.5.0";
}
