/*
 * Source-retained string annotation that lets lint limit HttpRequest's method argument to "GET" or
 * "POST"; it leaves no trace at runtime.
 */
package com.pridalio.android.pushsdk.http;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * http 메소드 정의
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({HttpMethod.POST_METHOD, HttpMethod.GET_METHOD})
public @interface HttpMethod {
    String GET_METHOD = "GET";
    String POST_METHOD = "POST";
}
