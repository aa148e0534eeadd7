package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PushResultCode
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(value = {ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface PushResultCode
{
    /*
     * No error
     */
    int ERROR_NONE                 = 0;

    /*
     * System error
     */
    int ERROR_SYSTEM_FAIL          = 1;

    /*
     * Network error
     */
    int ERROR_NETWORK_FAIL         = 2;

    /*
     * Server response error
     */
    int ERROR_SERVER_FAIL          = 3;

    /**
     * Registration is already in progress.
     */
    int ERROR_ALREADY_IN_PROGRESS = 4;

    /**
     * Parameters are invalid.
     */
    int ERROR_INVALID_PARAMETERS = 5;

    /**
     * {@code Manifest.permission#WRITE_SETTINGS} is required.
     */
    int ERROR_PERMISSION_REQUIRED = 6;

    /**
     * Parsing json data failed.
     */
    int ERROR_PARSE_JSON_FAIL = 7;

}
